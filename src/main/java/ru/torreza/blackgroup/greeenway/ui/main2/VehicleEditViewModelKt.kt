@file:JvmName("VehicleEditViewModelKt")

package ru.torreza.blackgroup.greeenway.ui.main2

import ru.torreza.blackgroup.greeenway.data.remote.dto.VehicleDto

/** Поля автомобиля, которые передаются на сервер как числа. */
internal val NUMERIC_VEHICLE_FIELDS = setOf("manufactureYear", "currentMileage")

/**
 * Missing numbers become "" to match the VehicleForm defaults and compare equal to an untouched
 * field. For example, year 2015 becomes "2015".
 */
internal fun VehicleDto.toForm(): VehicleForm = VehicleForm(
    brand = brand.orEmpty(),
    model = model.orEmpty(),
    manufactureYear = manufactureYear?.toString().orEmpty(),
    licensePlate = licensePlate.orEmpty(),
    vin = vin.orEmpty(),
    mileage = currentMileage?.toString().orEmpty(),
)
