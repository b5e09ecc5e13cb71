/*
 * Gives random UUID strings, used as names for files the chat copies in.
 */
package org.galsavik.meet.chat.util

import java.util.UUID

object ChatUtil {
    /** A new name for a file the chat copies in. */
    @JvmStatic
    fun getRandomName(): String = UUID.randomUUID().toString()
}
