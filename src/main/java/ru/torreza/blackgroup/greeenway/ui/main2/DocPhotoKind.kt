/*
 * Each constant pairs a document's on-screen title and photo hint with the key sent to the server.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

/** Документы, которые подтверждаются фотографией. */
enum class DocPhotoKind(val title: String, val hint: String, val serverKey: String) {
    LICENSE("Водительское удостоверение", "Лицевая сторона, данные читаемы", "license_front"),
    SNILS("СНИЛС", "Документ целиком, номер читаем", "snils"),
}
