/*
 * Defines three tile status levels, declared in the order OK, WARNING, ERROR.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

enum class TileStatus { OK, WARNING, ERROR }
