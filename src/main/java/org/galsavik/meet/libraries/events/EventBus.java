package org.galsavik.meet.libraries.events;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import d.c.a.c;

import e0.w.c.f;
import e0.w.c.j;

import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * Ties a subscriber's registration on the bus to a lifecycle: it is registered at ON_CREATE and
 * unregistered at ON_DESTROY.
 */
public final class EventBus implements LifecycleObserver {
    public final Object subscriber;

    public static final void register(Lifecycle lifecycle, Object subscriber) {
        j.f(lifecycle, "lifecycle");
        j.f(subscriber, "subscriber");
        // If the lifecycle is already past ON_CREATE, addObserver still delivers ON_CREATE to the
        // new observer, so start runs.
        lifecycle.addObserver(new EventBus(subscriber, null));
    }

    public static final void postEvent(Object event) {
        j.f(event, "event");
        c.b().f(event);
    }
    public EventBus(Object subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * marker is ignored.
     */
    public EventBus(Object subscriber, f marker) {
        this(subscriber);
    }

    // Registers the subscriber unless it is already registered.
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void start() {
        c bus = c.b();
        Object target = this.subscriber;

        boolean containsKey;
        synchronized (bus) {
            containsKey = bus.b.containsKey(target);
        }
        if (!containsKey) {
            c.b().j(this.subscriber);
        }
    }

    // Unregisters the subscriber if registered; the application object stays registered.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void stop() {
        Object target = this.subscriber;
        if (!(target instanceof MainApplication)) {
            c bus = c.b();
            Object current = this.subscriber;
            boolean containsKey;
            synchronized (bus) {
                containsKey = bus.b.containsKey(current);
            }
            if (containsKey) {
                c.b().l(this.subscriber);
            }
        }
    }

}
