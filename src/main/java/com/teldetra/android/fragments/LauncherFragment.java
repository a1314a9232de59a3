/*
 * Splash screen: loads the launch image with a cross-fade, slowly zooms it, then after two seconds
 * tells the listener where to go. The destination is LOGIN when no "USER_ID" is stored in
 * PreferenceStore and HOME otherwise; the other Destination values are never chosen here.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.utility.PreferenceStore;

import java.lang.reflect.Field;

public class LauncherFragment extends Fragment {

    private NavigationListener listener = null;

    public enum Destination
    {
        LOGIN, HOME, WISH_LIST, PRODUCT_DETAILS, PRODUCT_LIST, CART, OFFERS, ORDERS
    }

    private View view;

    private ImageView imageView;

    private final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1f);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_launcher, container, false);

        imageView = (ImageView) view.findViewById(R.id.img);
        Glide.with(getContext()).load(R.drawable.launch).crossFade(600).into(imageView);

        //do animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(imageView).scaleX(1.13f).withLayer().setDuration(15000L).setInterpolator(overshootInterpolator).start();
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(imageView).scaleY(1.13f).withLayer().setDuration(15000L).setInterpolator(overshootInterpolator).start();
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // These checks skip navigation when no listener was set or when the fragment left
                // its activity during the two-second wait.
                if (listener != null && getActivity() != null)
                {
                    if (PreferenceStore.getInstance().getString("USER_ID") == null)
                    {
                        listener.onNavigate(Destination.LOGIN);
                    }
                    else
                    {
                        listener.onNavigate(Destination.HOME);
                    }
                }
            }
        }, 2000);

        return view;
    }

    public void setListener(NavigationListener listener)
    {
        this.listener = listener;
    }

    public interface NavigationListener
    {
        public void onNavigate(Destination dest);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection
        // after detaching. If the field is missing or inaccessible, the detach fails with a
        // RuntimeException.
        try
        {
            Field childFragmentManagerField = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);

        } catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
