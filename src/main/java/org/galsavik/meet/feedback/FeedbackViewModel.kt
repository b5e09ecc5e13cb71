package org.galsavik.meet.feedback

import androidx.lifecycle.ViewModel

/** The home screen's feedback view model; the feedback prompt sends through FeedbackPromptCallback. */
class FeedbackViewModel : ViewModel()
