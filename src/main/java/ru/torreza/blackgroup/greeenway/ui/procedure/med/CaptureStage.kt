/*
 * Holds one capture step's title, hint and photo kind as plain strings.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

internal data class CaptureStage(
    val title: String,
    val hint: String,
    val photoKind: String
)
