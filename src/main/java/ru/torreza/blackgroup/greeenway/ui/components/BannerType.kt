/*
 * Lists the three banner kinds: info, warning and error.
 */
package ru.torreza.blackgroup.greeenway.ui.components

enum class BannerType { INFO, WARNING, ERROR }
