package org.galsavik.meet.common.extensions;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.material.badge.BadgeState$State;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.e;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BottomNavigationViewExtensionsKt {
    /**
     * Shows a numeric badge on the menu item whose id is itemId. The badge is created once per id
     * and reused on later calls.
     */
    public static final void showBadge(@NotNull BottomNavigationView bottomNavigationView, int itemId, int number) {
        Intrinsics.checkNotNullParameter(bottomNavigationView, "<this>");
        e7.b menuView = bottomNavigationView.b;
        // The id -1 is rejected before the badge map is read or written.
        if (itemId == -1) {
            throw new IllegalArgumentException(itemId + " is not a valid view id");
        }
        // Reuse the item's badge, or create and register one
        SparseArray badgeDrawables = menuView.r;
        c7.a_2 badge = (c7.a_2) badgeDrawables.get(itemId);
        e itemView = null;
        if (badge == null) {
            Context context = menuView.getContext();
            badge = new c7.a_2(context, null);
            badgeDrawables.put(itemId, badge);
        }
        if (itemId == -1) {
            throw new IllegalArgumentException(itemId + " is not a valid view id");
        }
        e[] eArr = menuView.f;
        if (eArr != null) {
            for (e eVar : eArr) {
                if (eVar.getId() == itemId) {
                    itemView = eVar;
                    break;
                }
            }
        }
        // If no item view has this id, the badge is still created and stored but not attached.
        if (itemView != null) {
            itemView.setBadge(badge);
        }
        Boolean valueOf = Boolean.TRUE;
        c7.b badgeState = badge.e;
        badgeState.a.l = valueOf;
        BadgeState$State currentState = badgeState.b;
        currentState.l = valueOf;
        badge.setVisible(valueOf, false);
        // Negative numbers clamp to zero, so -3 shows 0.
        int count = Math.max(0, number);
        // Only redraw when the shown number changes
        if (currentState.e != count) {
            badgeState.a.e = count;
            currentState.e = count;
            badge.c.d = true;
            badge.g();
            badge.invalidateSelf();
        }
    }
}
