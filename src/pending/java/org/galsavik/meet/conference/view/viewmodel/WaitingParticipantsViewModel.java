/*
 * A view model that only keeps the ParticipantRepository injected by Hilt through its
 * @ViewModelInject constructor, exposed as a public final field for callers to read from.
 */
package org.galsavik.meet.conference.view.viewmodel;

import androidx.hilt.lifecycle.ViewModelInject;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import meeting.app.core.participants.repository.ParticipantRepository;

/**
 * Class for the waiting list of participants
 */
public final class WaitingParticipantsViewModel extends ViewModel {
    public final ParticipantRepository participantRepository;

    @ViewModelInject
    public WaitingParticipantsViewModel(ParticipantRepository participantRepository) {
        this.participantRepository = participantRepository;
        new MutableLiveData<>();
    }
}
