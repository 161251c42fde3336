/*
 * Saves and loads an exam's metadata as JSON in a fixed file inside the staging directory given as
 * the receiver, using one shared Json configuration.
 */
package ru.torreza.blackgroup.greeenway.core.upload

import java.io.File
import java.io.IOException
import kotlin.io.readText
import kotlin.io.writeText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Имя файла метаданных экзамена в staging-директории.
 */
const val EXAM_META_FILE = "meta.json"

/**
 * Unknown keys are skipped on read, and default values are always written.
 */
private val examJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

@Throws(IOException::class)
fun File.writeExamMeta(meta: StagedExamMeta) {
    File(this, EXAM_META_FILE).writeText(examJson.encodeToString(meta))
}

fun File.readExamMeta(): StagedExamMeta =
    examJson.decodeFromString(File(this, EXAM_META_FILE).readText())

/**
 * Any failure, such as a missing file or invalid JSON, yields null instead of throwing.
 */
fun File.readExamMetaOrNull(): StagedExamMeta? =
    runCatching { readExamMeta() }.getOrNull()
