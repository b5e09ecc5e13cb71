/*
 * Lifecycle adapter for one EventBus observer. It calls start on ON_CREATE and stop on ON_DESTROY;
 * calls made with onAny set do nothing, and every other event is ignored.
 */
package org.galsavik.meet.libraries.events;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EventBus_LifecycleAdapter implements GeneratedAdapter {
    public final EventBus eventBus;

    public EventBus_LifecycleAdapter(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // When a logger is given, start runs only if the logger approves a call under that
                // name, so one event cannot trigger it twice.
                if (!hasLogger || logger.approveCall("start", 1)) {
                    this.eventBus.start();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY && (!hasLogger || logger.approveCall("stop", 1))) {
                this.eventBus.stop();
            }
        }
    }
}
