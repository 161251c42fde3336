/*
 * Exposes a reporter's add method as a (Long) -> Unit callback for photo uploads.
 */
package ru.torreza.blackgroup.greeenway.data.repository

internal fun photoUploadCallback(reporter: UploadReporter): (Long) -> Unit = reporter::add
