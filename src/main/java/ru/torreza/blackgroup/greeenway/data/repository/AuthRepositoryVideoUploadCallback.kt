/*
 * Exposes a reporter's add method as a (Long) -> Unit callback for video uploads.
 */
package ru.torreza.blackgroup.greeenway.data.repository

internal fun videoUploadCallback(reporter: UploadReporter): (Long) -> Unit = reporter::add
