package ru.torreza.blackgroup.greeenway.ui.main2

/** Редактируемые поля автомобиля в виде строк. */
data class VehicleForm(
    val brand: String = "",
    val model: String = "",
    val manufactureYear: String = "",
    val licensePlate: String = "",
    val vin: String = "",
    val mileage: String = "",
)
