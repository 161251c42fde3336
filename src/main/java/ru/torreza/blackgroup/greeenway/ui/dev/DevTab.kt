package ru.torreza.blackgroup.greeenway.ui.dev

/** Вкладки служебного экрана: [SETTINGS] — локальные настройки, [API] — проверка API. */
internal enum class DevTab(val title: String) {
    /**
     * The title is the label shown for the tab; entry order decides tab order.
     */
    SETTINGS("Локальные настройки"),
    API("Проверка API"),
}
