package ru.torreza.blackgroup.greeenway.ui.main2

/** Страна иностранного водительского удостоверения: код и название. */
data class LicenseCountry(val code: String, val name: String)
