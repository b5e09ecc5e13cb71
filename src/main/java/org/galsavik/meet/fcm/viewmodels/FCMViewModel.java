/*
 * A ViewModel that only holds the repository handed to its injected constructor. A null repository
 * makes the constructor throw, and callers reach the repository through the public final field.
 */
package org.galsavik.meet.fcm.viewmodels;

import androidx.hilt.lifecycle.ViewModelInject;
import androidx.lifecycle.ViewModel;

import app.core.common.fcm.repository.FcmRepository;

import kotlin.jvm.internal.Intrinsics;

public final class FCMViewModel extends ViewModel {
    public final FcmRepository fcmRepository;

    @ViewModelInject
    public FCMViewModel(FcmRepository fcmRepository) {
        Intrinsics.checkNotNullParameter(fcmRepository, "fcmRepository");
        this.fcmRepository = fcmRepository;
    }

}
