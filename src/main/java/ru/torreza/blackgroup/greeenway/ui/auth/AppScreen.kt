/*
 * Lists the top-level screens; several refreshes run only on MAIN.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

enum class AppScreen { SPLASH, UPDATE, AUTH, PERMISSIONS, MAIN }
