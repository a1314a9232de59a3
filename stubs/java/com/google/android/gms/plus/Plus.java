// Stand-in for Google+ (play-services-plus is not served; the service is shut down): its API
// connects in process and does nothing else.
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.LocalApi;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);

    public static final Scope SCOPE_PLUS_PROFILE = new Scope(Scopes.PLUS_ME);
}
