package ru.torreza.blackgroup.greeenway.core.upload

import kotlinx.serialization.Serializable

/**
 * Запись индекса стейджнутых фото: привязка pending-фото ([kind]) к стейджнутому файлу ([file]).
 */
@Serializable
data class StagedPhoto(val kind: String, val file: String)
