package org.galsavik.meet.common.extensions;

import h9.b1_2;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class KotlinExtensionKt {
    @NotNull
    public static final String getTag(@NotNull Object obj) {
        // Uses the runtime class, so a subclass reports its own name rather than the declaring
        // type's.
        Intrinsics.checkNotNullParameter(obj, "<this>");
        return obj.getClass().getSimpleName();
    }

    @NotNull
    public static final Job launchOnIO(@NotNull CoroutineScope scope, @NotNull Function2 block) {
        Intrinsics.checkNotNullParameter(scope, "<this>");
        Intrinsics.checkNotNullParameter(block, "block");
        // Hands scope, the IO dispatcher and block to b1_2.u and returns the Job it gives back.
        return b1_2.u(scope, Dispatchers.getIO(), null, block, 2);
    }
}
