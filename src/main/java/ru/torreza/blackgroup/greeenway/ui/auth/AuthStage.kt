/*
 * Enumerates the authentication flow's stages, including phone, PIN, policy and support.
 */
package ru.torreza.blackgroup.greeenway.ui.auth

enum class AuthStage {
    PHONE, PIN, SET_PIN, POLICY, SUPPORT,
}
