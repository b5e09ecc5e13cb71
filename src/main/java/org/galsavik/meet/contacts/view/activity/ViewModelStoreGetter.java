/*
 * Returns the ViewModelStore of the ComponentActivity held in owner each time invoke runs, so the
 * store is fetched only when it is needed. Indexes 0 and 1 perform the same lookup. owner must be
 * a ComponentActivity, or the cast fails.
 */
package org.galsavik.meet.contacts.view.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the ViewModel store of the owning activity.
 */
public final class ViewModelStoreGetter extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
   public final int index;
   public final Object owner;

   @Override
   public final ViewModelStore invoke() {
      int which = this.index;
      ViewModelStore viewModelStore;
      if (which != 0) {
         if (which != 1) {
            throw (RuntimeException)null;
         } else {
            viewModelStore = ((ComponentActivity)this.owner).getViewModelStore();
            return viewModelStore;
         }
      } else {
         viewModelStore = ((ComponentActivity)this.owner).getViewModelStore();
         return viewModelStore;
      }
   }

   /**
    * super(0) declares a lambda taking zero arguments, matching Function0.
    */
   public ViewModelStoreGetter(int index, Object owner) {
      super(0);
      this.index = index;
      this.owner = owner;
   }
}
