/*
 * Lists the verification photos a vehicle change can require. Title and hint are display text, and
 * serverKey is the kind string that submit sends for each photo.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

enum class VehiclePhotoKind(
    val title: String,
    val hint: String,
    /** Ключ фото в заявке на изменение. */
    val serverKey: String,
) {
    STS_FRONT(
        title = "СТС, лицевая сторона",
        hint = "Данные читаемы",
        serverKey = "sts_front",
    ),
    STS_BACK(
        title = "СТС, обратная сторона",
        hint = "Данные читаемы",
        serverKey = "sts_back",
    ),
    DASHBOARD(
        title = "Приборная панель",
        hint = "Пробег читаем, зажигание включено",
        serverKey = "dashboard",
    ),
}
