/*
 * Base class that connects ChatImagePreviewFragment to Hilt. On attach it wraps the host context
 * once, then fills the fragment's fields through a lazily created component reached by casting to
 * ChatImagePreviewFragment_GeneratedInjector. getContext and the layout inflater hand out the
 * wrapped context, and view models come from Hilt's default fragment factory. Injection runs at
 * most once per instance, however often onAttach is called.
 */
package org.galsavik.meet.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import org.galsavik.meet.common.util.ViewBindingDialogFragment;

/**
 * Hilt base class that injects the members of {@link ChatImagePreviewFragment}.
 */
  public abstract class Hilt_ChatImagePreviewFragment<Binding extends ViewBinding> extends ViewBindingDialogFragment<Binding> implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile so that the unlocked null check in componentManager() sees a fully assigned value
   * written by another thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject(). It is set before injection begins, so a second onAttach call does not inject
   * again.
   */
  private boolean injected = false;

  /**
   * Set together with componentContext. When true, getContext() keeps returning the wrapped
   * context even after the base context is gone.
   */
  private boolean disableGetContextFix;

  // Wraps the base context once, so that the fragment hands out the Hilt context.
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = ViewComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Creates the component manager of this fragment; subclasses may override it.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  // Get the cached component manager or create a new one.
  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public Context getContext() {
    // With the flag false, a detached fragment reports no context instead of the stale wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Casts the component to the injector interface and passes this as a ChatImagePreviewFragment,
   * so any other subclass throws ClassCastException here.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((ChatImagePreviewFragment_GeneratedInjector) generatedComponent()).injectChatImagePreviewFragment((ChatImagePreviewFragment) this);
    }
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Rejects a second attach to a different activity, since the stored wrapper would still point
    // at the first one.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater with a wrapper, so views inflated through it see the Hilt-wrapped
    // context rather than the plain one.
    return inflater.cloneInContext(ViewComponentManager.createContextWrapper(inflater, this));
  }
}
