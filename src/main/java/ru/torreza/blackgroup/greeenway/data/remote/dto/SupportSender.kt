/*
 * String constants matched against SupportMessageDto.senderKind to tell who sent a message.
 */
package ru.torreza.blackgroup.greeenway.data.remote.dto

/** `senderKind` сообщения. */
object SupportSender {
    const val USER = "user"
    const val SPECIALIST = "specialist"
    const val SYSTEM = "system"
}
