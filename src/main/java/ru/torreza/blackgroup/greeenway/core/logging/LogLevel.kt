package ru.torreza.blackgroup.greeenway.core.logging

enum class LogLevel { INFO, WARN, ERROR }
