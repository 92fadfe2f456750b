/*
 * Subclasses supply only a layout id, and onCreateView inflates it against the container for
 * layout params but leaves attaching to the fragment manager.
 */
package com.norrinor.core.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A screen whose view is the layout of getLayoutId().
 */
public abstract class BaseFragment extends Fragment {

    /**
     * A layout resource id, read each time the view is created.
     */
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }
}
