/*
 * Small helpers for logging and coroutines: a class-name tag for any object, and a shortcut that
 * starts a coroutine on the IO dispatcher inside a given scope.
 */
package org.galsavik.meet.common.extensions;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class KotlinExtensionKt {
    @NotNull
    public static final String getTag(@NotNull Object instance) {
        Intrinsics.checkNotNullParameter(instance, "<this>");
        // The simple name drops the package, and an anonymous class gives an empty string.
        return instance.getClass().getSimpleName();
    }

    @NotNull
    public static final Job launchOnIO(@NotNull CoroutineScope scope, @NotNull Function2 block) {
        Intrinsics.checkNotNullParameter(scope, "<this>");
        // DEFAULT start schedules the block at once, and cancelling the scope also cancels the
        // returned Job.
        Intrinsics.checkNotNullParameter(block, "block");
        // Launches block in scope on the IO dispatcher and returns its Job.
        return BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, block);
    }
}
