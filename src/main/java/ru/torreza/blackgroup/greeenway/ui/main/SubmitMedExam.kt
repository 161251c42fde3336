/*
 * Hands a medical exam result to the waybill view model for submission, forwarding progress
 * updates and returning its Result unchanged.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.procedure.MedExamResult

internal suspend fun submitMedExam(
    waybillVm: WaybillViewModel,
    result: MedExamResult,
    onProgress: (Float) -> Unit,
): Result<Unit> = waybillVm.submitMed(result, onProgress)
