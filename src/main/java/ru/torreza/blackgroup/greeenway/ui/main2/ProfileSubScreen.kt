/*
 * Fixed set of profile screens, from the list to sub-screens.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

internal enum class ProfileSubScreen {
    LIST,
    PERSONAL,
    PERSONAL_PHOTOS,
    VEHICLE,
    VEHICLE_PHOTOS,
    NOTIFICATIONS,
    SUPPORT,
    SUPPORT_CHAT,
    DEV,
}
