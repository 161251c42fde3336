package ru.torreza.blackgroup.greeenway.core.location

data class DeviceLocation(val latitude: Double, val longitude: Double)
