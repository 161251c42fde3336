package ru.torreza.blackgroup.greeenway.ui.main2

/**
 * Пол. [label] — отображаемое название, [raw] — строковое значение.
 */
enum class Gender(val label: String, val raw: String) {
    /**
     * Each constant pairs a displayed label with a raw string value.
     */
    MALE("Мужской", "male"),
    FEMALE("Женский", "female"),
}
