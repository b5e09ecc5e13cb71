/*
 * One process-wide LiveData: any screen may set it, and observers get the latest value.
 */
package org.galsavik.meet.contacts.model

import androidx.lifecycle.MutableLiveData

/** The payload of a channel's details, shared between the screens that show a chat's channel. */
object ChannelDetailsData {
    @JvmField
    val channelPayloadLiveData = MutableLiveData<Any?>()
}
