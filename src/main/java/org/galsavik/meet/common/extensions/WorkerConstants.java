/*
 * Singleton holder for background-work constants: a retry cap of three attempts and a tag string
 * for user work.
 */
package org.galsavik.meet.common.extensions;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class WorkerConstants {
  public static final int $stable = 0;
  public static final int MAX_RETRY_ATTEMPT = 3;
  @NotNull public static final WorkerConstants INSTANCE = new WorkerConstants();
  @NotNull public static final String USER_WORK_TAG = "USER_WORK_TAG";

  private WorkerConstants() {}
}
