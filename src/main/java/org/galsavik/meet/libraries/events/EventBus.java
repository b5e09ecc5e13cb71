/*
 * Wraps the library's default event bus, and every path here uses that one shared instance.
 * register attaches an observer that joins the subscriber to the bus at ON_CREATE and removes it
 * at ON_DESTROY. postEvent and unregister go straight to the bus. subscribe registers a Handler
 * that forwards each event to a function and ties the Handler's removal to a coroutine job.
 */
package org.galsavik.meet.libraries.events;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.greenrobot.eventbus.Subscribe;

public final class EventBus implements LifecycleObserver {
    /**
     * The object that start registers on the bus and stop removes from it.
     */
    public final Object subscriber;

    public static final void register(Lifecycle lifecycle, Object subscriber) {
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(subscriber, "subscriber");
        // The lifecycle registry brings a new observer up to the owner's current state, so if the
        // owner is already created, start runs during this call.
        lifecycle.addObserver(new EventBus(subscriber, null));
    }

    /** Takes a subscriber off the bus before its lifecycle ends. */
    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public static final void postEvent(Object event) {
        Intrinsics.checkNotNullParameter(event, "event");
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
    /**
     * Hands every event posted on the bus to the handler until the returned job, or the scope,
     * ends.
     */
    public static Job subscribe(CoroutineScope scope, Function1<Object, Unit> handler) {
        // The deferred is created as a child of the scope's Job, so cancelling the scope cancels
        // it too. getJob throws if the scope's context holds no Job.
        Job job = CompletableDeferredKt.CompletableDeferred(JobKt.getJob(scope.getCoroutineContext()));
        Handler subscriber = new Handler(handler);
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        // This runs on normal completion and on cancellation alike, so the Handler always comes
        // off the bus once the job ends.
        job.invokeOnCompletion(cause -> {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
            return Unit.INSTANCE;
        });
        return job;
    }

    /** Receives every event for subscribe's handler. */
    public static final class Handler {
        private final Function1<Object, Unit> handler;

        Handler(Function1<Object, Unit> handler) {
            this.handler = handler;
        }

        @Subscribe
        public void onEvent(Object event) {
            // With the library's default thread mode, this runs on the thread that posted the
            // event.
            handler.invoke(event);
        }
    }

    public EventBus(Object subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The marker is ignored; this overload only gives register a separate constructor to call with
     * null.
     */
    public EventBus(Object subscriber, DefaultConstructorMarker marker) {
        this(subscriber);
    }

    // Registers the subscriber unless it is already registered.
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void start() {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        Object target = this.subscriber;

        boolean registered;
        synchronized (bus) {
            registered = bus.isRegistered(target);
        }
        // The bus throws if the same subscriber is registered twice, which is why the check comes
        // first.
        if (!registered) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this.subscriber);
        }
    }

    // Unregisters the subscriber if registered; the application object stays registered.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void stop() {
        Object target = this.subscriber;
        if (!(target instanceof MainApplication)) {
            org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
            Object current = this.subscriber;
            boolean registered;
            synchronized (bus) {
                registered = bus.isRegistered(current);
            }
            if (registered) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this.subscriber);
            }
        }
    }

}
