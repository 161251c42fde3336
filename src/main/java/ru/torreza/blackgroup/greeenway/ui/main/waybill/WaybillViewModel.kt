package ru.torreza.blackgroup.greeenway.ui.main.waybill

/**
 * Radius in metres, used when a point has none of its own.
 */
private const val DEFAULT_POINT_RADIUS_M = 200.0

/** Статусы, при которых формирование ПЛ заблокировано. */
private val FORMATION_BLOCK_STATUSES = setOf("epl-formation-disabled", "branch-unavailable", "branch-disabled")
/** Статусы исчерпанного лимита. */
private val SUBSCRIPTION_LIMIT_STATUSES = setOf("med-limit-reached", "tech-limit-reached")
/** Статусы недоступности сервиса. */
private val SERVICE_UNAVAILABLE_STATUSES = setOf("medcenter-unavailable", "issuing-paused")
