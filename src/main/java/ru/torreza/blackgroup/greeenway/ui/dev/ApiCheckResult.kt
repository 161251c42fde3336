/*
 * State of one API check: a running flag plus optional response details.
 */
package ru.torreza.blackgroup.greeenway.ui.dev

data class ApiCheckResult(
    val running: Boolean = false,
    val code: Int? = null,
    val durationMs: Long? = null,
    val body: String? = null,
    val error: String? = null,
)
