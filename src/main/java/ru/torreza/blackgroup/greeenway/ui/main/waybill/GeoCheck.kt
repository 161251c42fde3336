package ru.torreza.blackgroup.greeenway.ui.main.waybill

/** Результат геопроверки: внутри зоны, вне её или неизвестно. */
internal enum class GeoCheck { INSIDE, OUTSIDE, UNKNOWN }
