package ru.torreza.blackgroup.greeenway.ui.main2

/**
 * Тип ВУ. [label] — отображаемое название, [raw] — строковое значение.
 */
enum class LicenseType(val label: String, val raw: String) {
    /**
     * Each constant pairs a displayed label with a raw string value.
     */
    RUSSIAN("Российское", "russian"),
    FOREIGN("Иностранное", "foreign"),
}
