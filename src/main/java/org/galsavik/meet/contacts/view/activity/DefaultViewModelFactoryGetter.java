/*
 * Returns the default ViewModelProvider.Factory of the ComponentActivity held in owner each time
 * invoke runs, so the factory is fetched only when it is needed. Indexes 0 and 1 perform the same
 * lookup. owner must be a ComponentActivity, or the cast fails.
 */
package org.galsavik.meet.contacts.view.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the default ViewModel factory of the owning activity.
 */
public final class DefaultViewModelFactoryGetter extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
   public final int index;
   public final Object owner;

   @Override
   public final ViewModelProvider.Factory invoke() {
      int which = this.index;
      ViewModelProvider.Factory defaultViewModelProviderFactory;
      if (which != 0) {
         if (which != 1) {
            throw (RuntimeException)null;
         } else {
            defaultViewModelProviderFactory = ((ComponentActivity)this.owner).getDefaultViewModelProviderFactory();
            return defaultViewModelProviderFactory;
         }
      } else {
         defaultViewModelProviderFactory = ((ComponentActivity)this.owner).getDefaultViewModelProviderFactory();
         return defaultViewModelProviderFactory;
      }
   }

   /**
    * super(0) declares a lambda taking zero arguments, matching Function0.
    */
   public DefaultViewModelFactoryGetter(int index, Object owner) {
      super(0);
      this.index = index;
      this.owner = owner;
   }
}
