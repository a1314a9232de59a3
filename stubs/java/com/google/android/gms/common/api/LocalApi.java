// Stand-in for the Api objects (Google Sign-In, Plus) that GoogleApiClient.Builder.addApi takes. Their
// client would connect at once, but the served GoogleApiClient checks for Play services first, which these
// machines lack, and reports SERVICE_MISSING without connecting it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class LocalApi {

    public static <O extends Api.ApiOptions> Api<O> create(String name) {
        return new Api<O>(name, new Api.zza<Client, O>() {
            @Override
            public Client zza(Context context, Looper looper, zzf settings, O options,
                              GoogleApiClient.ConnectionCallbacks callbacks,
                              GoogleApiClient.OnConnectionFailedListener listener) {
                return new Client(callbacks);
            }
        }, new Api.zzc<Client>());
    }

    static final class Client implements Api.zzb {
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        Client(GoogleApiClient.ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Connects at once with no service: success goes to the progress callback and onConnected
         * gets a null Bundle, where the library's clients bind to Google Play services first.
         */
        @Override
        public void zza(GoogleApiClient.zza progress) {
            connected = true;
            progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            callbacks.onConnected(null);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
