/*
 * Base class that connects ChatMainFragment to Hilt. Attaching creates the wrapped context and
 * then injects fields through a component built on first use and cast to
 * ChatMainFragment_GeneratedInjector. Later context, inflater and view-model requests all go
 * through Hilt's wrappers and factory. The injected flag makes repeated onAttach calls inject only
 * once.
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
 * Hilt base class that injects the members of {@link ChatMainFragment}.
 */
  public abstract class Hilt_ChatMainFragment<Binding extends ViewBinding> extends ViewBindingDialogFragment<Binding> implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile so the double-checked creation in componentManager() never hands another thread a
   * partly built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Flipped to true before the component call, so injection is attempted at most once even if it
   * throws.
   */
  private boolean injected = false;

  /**
   * Defaults to false until componentContext is first built. Before that, a null base context
   * makes getContext() return null.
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
    // Example: after detach, super.getContext() is null, so with the flag false this returns null
    // rather than the old wrapper.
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
   * The cast of this to ChatMainFragment means only that subclass can use this base without a
   * ClassCastException.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((ChatMainFragment_GeneratedInjector) generatedComponent()).injectChatMainFragment((ChatMainFragment) this);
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
    // Passes when nothing has been wrapped yet, or when the wrapper's activity is the same one
    // being attached again.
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
    // Wraps the inflater itself, so views created from this fragment's layouts are given the
    // Hilt-aware context.
    return inflater.cloneInContext(ViewComponentManager.createContextWrapper(inflater, this));
  }
}
