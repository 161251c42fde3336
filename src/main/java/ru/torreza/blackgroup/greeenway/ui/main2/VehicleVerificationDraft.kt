package ru.torreza.blackgroup.greeenway.ui.main2

import android.net.Uri

/** Черновик верификации машины: изменённые поля и выбранные фото по видам. */
data class VehicleVerificationDraft(
    val changes: List<FieldChange>,
    val photos: Map<VehiclePhotoKind, Uri>,
)
