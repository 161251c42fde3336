package ru.torreza.blackgroup.greeenway.core.notifications

/** Важность уведомления: цвет баннера и звук. */
enum class BannerSeverity { ERROR, WARNING, INFO }
