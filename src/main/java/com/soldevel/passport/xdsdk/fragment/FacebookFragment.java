/*
 * Supplies a fragment whose view is the "txwy_facebook_fragment" layout, looked up by name at
 * runtime in the host app's package and inflated without being attached to the container.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class FacebookFragment extends Fragment {
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int resId = inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_facebook_fragment", "layout", inflater.getContext().getPackageName());
        return inflater.inflate(resId, container, false);
    }
}
