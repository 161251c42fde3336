/*
 * Returns the CameraX ProcessCameraProvider by waiting for the future from getInstance to
 * complete.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.content.Context

import androidx.camera.lifecycle.ProcessCameraProvider

internal suspend fun loadCameraProvider(context: Context): ProcessCameraProvider =
    ProcessCameraProvider.getInstance(context).get()
