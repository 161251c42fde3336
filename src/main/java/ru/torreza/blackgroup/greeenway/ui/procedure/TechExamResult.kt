/*
 * Carries the technical exam's photos keyed by string, plus the mileage.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure

import android.net.Uri

data class TechExamResult(
    val photos: Map<String, Uri>,
    val mileage: Int,
)
