package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be written (issue 4)
public class XDVerifyFragmentV4 extends Fragment {
}
