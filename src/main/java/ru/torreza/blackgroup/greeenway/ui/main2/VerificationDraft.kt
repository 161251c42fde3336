package ru.torreza.blackgroup.greeenway.ui.main2

import android.net.Uri

/** Черновик верификации документов: изменённые поля и выбранные фото по видам документа. */
data class VerificationDraft(
    val changes: List<FieldChange>,
    val photos: Map<DocPhotoKind, Uri>,
)
