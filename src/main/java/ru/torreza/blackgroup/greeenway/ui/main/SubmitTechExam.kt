/*
 * Hands a technical exam result to the waybill view model for submission, forwarding progress
 * updates and returning its Result unchanged.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.procedure.TechExamResult

internal suspend fun submitTechExam(
    waybillVm: WaybillViewModel,
    result: TechExamResult,
    onProgress: (Float) -> Unit,
): Result<Unit> = waybillVm.submitTech(result, onProgress)
