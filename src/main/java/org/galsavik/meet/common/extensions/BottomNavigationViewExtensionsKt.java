/*
 * Shows a numeric badge on one item of a bottom navigation bar, creating the badge when the item
 * has none and always leaving it visible.
 */
package org.galsavik.meet.common.extensions;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BottomNavigationViewExtensionsKt {
    public static final void showBadge(@NotNull BottomNavigationView bottomNavigationView, int itemId, int number) {
        Intrinsics.checkNotNullParameter(bottomNavigationView, "<this>");
        // -1 is rejected up front because it names no view, so no badge lookup is attempted for
        // it.
        if (itemId == -1) {
            throw new IllegalArgumentException(itemId + " is not a valid view id");
        }
        // Reuse the item's badge, or create and register one
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(itemId);
        badge.setVisible(true);
        // Negative counts clamp to zero, so -3 shows 0.
        int count = Math.max(0, number);
        // Only redraw when the shown number changes
        if (badge.getNumber() != count) {
            badge.setNumber(count);
        }
    }
}
