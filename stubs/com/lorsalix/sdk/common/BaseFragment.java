package com.lorsalix.sdk.common;

import androidx.fragment.app.Fragment;

/** Stand-in for the checkout SDK's BaseFragment: a fragment with its layout and its activity's services. */
public class BaseFragment extends Fragment {
    public BaseFragment(int layoutRes) {
        super(layoutRes);
    }

    public BaseActivity.CompositionRoot getActivityCompositionRoot() {
        return ((BaseActivity) requireActivity()).getActivityCompositionRoot();
    }
}
