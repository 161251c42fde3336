package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Any exception from opening or writing the file is reported as false instead of being thrown, and
 * so is a bitmap that could not be encoded; `use` closes the stream either way.
 */
internal suspend fun saveFrame(file: File, bitmap: Bitmap): Boolean {
    return runCatching {
        FileOutputStream(file).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        }
    }.getOrDefault(false)
}
