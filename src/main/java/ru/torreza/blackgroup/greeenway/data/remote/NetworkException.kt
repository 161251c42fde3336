package ru.torreza.blackgroup.greeenway.data.remote

/** Сетевая ошибка, оборачивающая исходную причину. */
class NetworkException(cause: Throwable) : Exception(cause)
