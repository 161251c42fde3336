/*
 * Holds the nullable medExamId and photoControlId together with the ProcedureMode they run under.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureMode

data class ProcedureSession(
    val medExamId: String?,
    val photoControlId: String?,
    val mode: ProcedureMode,
)
