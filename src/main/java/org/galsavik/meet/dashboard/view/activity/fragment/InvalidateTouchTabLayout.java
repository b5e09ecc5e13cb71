/*
 * A tab strip that takes no touch for itself. Both touch hooks return false without calling super,
 * so the layout's own scroll handling never runs.
 */
package org.galsavik.meet.dashboard.view.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidateTouchTabLayout extends TabLayout {
    public InvalidateTouchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null context ends in a NullPointerException once super has returned.
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        // Not intercepting leaves each event to reach the child views, such as the tabs.
        return false;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        // Returning false marks the event as not consumed, so it goes back to the parent.
        return false;
    }
}
