/*
 * Lists the stages of the medical check flow, from connecting to finishing.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

internal enum class MedStage { CONNECTING, READY, ALCOTESTER, TONOMETER, THERMOMETER, COMPLAINTS, FINISHING }
