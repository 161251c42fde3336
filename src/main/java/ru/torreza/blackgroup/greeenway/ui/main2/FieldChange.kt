/*
 * One changed field: key, label, before and after text, nullable new value.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

data class FieldChange(
    val key: String,
    val label: String,
    val from: String,
    val to: String,
    val newValue: String?,
)
