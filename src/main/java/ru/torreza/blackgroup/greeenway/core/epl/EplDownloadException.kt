package ru.torreza.blackgroup.greeenway.core.epl

/** Не удалось скачать ЭПЛ: код ответа API (0 — ответ без тела). */
class EplDownloadException(val code: Int) : Exception("ЭПЛ недоступен (код $code)")
