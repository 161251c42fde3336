package ru.torreza.blackgroup.greeenway.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * @property id Идентификатор.
 * @property name Человекочитаемое имя.
 */
@Serializable
data class BranchDto(
    val id: String,
    val name: String,
)
