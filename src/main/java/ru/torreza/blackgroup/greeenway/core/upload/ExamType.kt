package ru.torreza.blackgroup.greeenway.core.upload

import kotlinx.serialization.Serializable

@Serializable
enum class ExamType { MED, PHOTO_CONTROL }
