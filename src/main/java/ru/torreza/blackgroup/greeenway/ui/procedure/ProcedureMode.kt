package ru.torreza.blackgroup.greeenway.ui.procedure

/** Полный цикл (медосмотр + техосмотр) или только один из этапов. */
enum class ProcedureMode { FULL, MED_ONLY, TECH_ONLY }
