/*
 * Provides the tile for one photo and the file helpers behind it. createPhotoUri makes an empty
 * temp JPEG under cache/photos and returns a FileProvider uri for the camera to write to. After
 * capture, photoHasContent checks that the file is non-empty, and deletePhotoFile removes it. Both
 * helpers map a uri back to a file only when it carries this app's FileProvider authority; for any
 * other uri, photoHasContent returns false and deletePhotoFile does nothing.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import java.io.File

/** Плитка снимка: пустая — «снять», со снимком — превью, повторная съёмка по тапу и удаление. */
@Composable
fun PhotoTile(
    title: String,
    hint: String,
    uri: Uri?,
    onTake: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // One tap target serves both states: an empty tile asks for a first shot and a filled one
        // for a retake. The 4:3 frame keeps the tile's height fixed whether or not an image is
        // loaded.
        Surface(
            onClick = onTake,
            shape = RoundedCornerShape(16.dp),
            color = if (uri == null) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.primaryContainer,
            modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f),
        ) {
            Box(contentAlignment = Alignment.Center) {
                if (uri == null) {
                    Icon(Icons.Rounded.PhotoCamera, contentDescription = "Снять: $title", tint = MaterialTheme.colorScheme.primary)
                } else {
                    AsyncImage(uri, contentDescription = title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                    // It is drawn after the image inside the Box, so it sits on top of the preview
                    // in the top-right corner.
                    IconButton(onRemove, Modifier.align(Alignment.TopEnd)) {
                        Icon(Icons.Rounded.Close, contentDescription = "Удалить: $title")
                    }
                }
            }
        }
        Text(title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.padding(horizontal = 4.dp))
        Text(hint, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 4.dp))
    }
}

/**
 * mkdirs runs on every call, so the folder is recreated if the cache was cleared.
 */
private fun photosDir(context: Context) = File(context.cacheDir, "photos").apply { mkdirs() }

/** Новый пустой файл снимка в кеше, отданный камере через FileProvider. */
fun createPhotoUri(context: Context): Uri {
    val file = File.createTempFile("shot_", ".jpg", photosDir(context))
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

/**
 * Resolves the uri's last path segment against the photos folder. It returns null when the segment
 * is missing or the authority is not this app's FileProvider.
 */
private fun fileOf(context: Context, uri: Uri): File? =
    uri.lastPathSegment?.let { File(photosDir(context), it) }?.takeIf { uri.authority == "${context.packageName}.fileprovider" }

fun deletePhotoFile(context: Context, uri: Uri) {
    fileOf(context, uri)?.delete()
}

/** Камера вернула снимок, если файл не пустой. */
fun photoHasContent(context: Context, uri: Uri): Boolean = (fileOf(context, uri)?.length() ?: 0L) > 0L
