package org.galsavik.meet.common.extensions;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class IntExtensionKt {
    /**
     * Here colorRes is a color resource id, not a color value. It is resolved through the given context.
     */
    public static final int getColor(int colorRes, @NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ContextCompat.getColor(context, colorRes);
    }
}
