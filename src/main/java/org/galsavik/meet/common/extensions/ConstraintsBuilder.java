/*
 * Singleton factory for WorkManager constraints. Each call builds a fresh Constraints that
 * requires a connected network, and the second method also requires charging. Neither method keeps
 * state, so calls may happen in any order.
 */
package org.galsavik.meet.common.extensions;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.work.Constraints;
import androidx.work.NetworkType;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@StabilityInferred(parameters = 1)
public final class ConstraintsBuilder {
  public static final int $stable = 0;
  @NotNull public static final ConstraintsBuilder INSTANCE = new ConstraintsBuilder();

  private ConstraintsBuilder() {}

  @NotNull
  public final Constraints requireNetwork() {
    // CONNECTED accepts any working network, metered or not, so the work only waits while the
    // device is offline.
    Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    Intrinsics.checkNotNullExpressionValue(constraints, "build(...)");
    return constraints;
  }

  @NotNull
  public final Constraints requireNetworkAndCharging() {
    // Both conditions must hold at once, so the work waits until the device is online and charging
    // together.
    Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresCharging(true).build();
    Intrinsics.checkNotNullExpressionValue(constraints, "build(...)");
    return constraints;
  }
}
