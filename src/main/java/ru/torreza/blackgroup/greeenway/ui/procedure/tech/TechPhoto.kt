/*
 * Value holder for one photo to take, with its kind, title and hint.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.tech

internal data class TechPhoto(val kind: String, val title: String, val hint: String)
