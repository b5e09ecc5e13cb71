/*
 * Holds a coordinator root, a bottom navigation view and a date-picker button. It inflates nothing
 * and looks nothing up, so whoever builds it supplies all three views.
 */
package com.galsavik.rilconferences.databinding;

import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding of layout test_new_ui.
 */
public final class TestNewUiBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final BottomNavigationView bottomNavigationView;
    public final Button buttonShowDatePicker;

    /**
     * The fields are exactly what is passed, nulls included, and getRoot returns the first
     * argument.
     */
    public TestNewUiBinding(CoordinatorLayout rootView, BottomNavigationView bottomNavigationView, Button buttonShowDatePicker) {
        this.rootView = rootView;
        this.bottomNavigationView = bottomNavigationView;
        this.buttonShowDatePicker = buttonShowDatePicker;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
