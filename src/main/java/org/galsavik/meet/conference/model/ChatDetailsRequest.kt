package org.galsavik.meet.conference.model

/** Asks for the chat of a meeting and its members. */
data class ChatDetailsRequest(val meetingId: String?)
