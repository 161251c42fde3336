/*
 * Builds and sends a multipart change request made of one JSON part with the target type, the
 * edited fields and the kind of each photo, plus one compressed JPEG part per photo. The
 * photoKinds array and the photo parts both follow the order of the photos list, and each file is
 * named after its kind. The finished parts go to submitChangeRequestResponse through requireBody.
 */
package ru.torreza.blackgroup.greeenway.data.repository

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.torreza.blackgroup.greeenway.core.media.ImageCompressor
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.dto.ChangeRequestResponse

suspend fun AuthRepository.submitChangeRequest(
    targetType: String,
    fields: List<ChangeFieldInput>,
    photos: List<ChangePhotoInput>,
): ChangeRequestResponse {
    // The structured payload goes as a JSON text part.
    val payloadJson = buildJsonObject {
        put("targetType", targetType)
        put(
            "fields",
            buildJsonArray {
                fields.forEach { f ->
                    addJsonObject {
                        put("field", f.field)
                        put(
                            "newValue",
                            when {
                                f.newValue == null -> JsonNull
                                // Numeric fields become JSON numbers, and text that does not parse
                                // as a Long, such as "12.5" or "", is sent as null instead of
                                // failing.
                                f.numeric -> f.newValue.toLongOrNull()?.let { JsonPrimitive(it) } ?: JsonNull
                                else -> JsonPrimitive(f.newValue)
                            },
                        )
                    }
                }
            },
        )
        put(
            "photoKinds",
            buildJsonArray { photos.forEach { add(it.kind) } },
        )
    }
    val payloadPart = payloadJson.toString().toRequestBody("application/json".toMediaType())

    val photoParts = photos.map { photo ->
        val bytes = ImageCompressor.compressToJpeg(context, photo.uri)
        // Photos are compressed eagerly by map, so an empty result stops the whole submit with
        // status 400 before any request is sent.
        if (bytes.isEmpty()) {
            throw ApiException(400, "Не удалось прочитать фотографию.")
        }
        MultipartBody.Part.createFormData(
            name = "photos",
            filename = "${photo.kind}.jpg",
            body = bytes.toRequestBody("image/jpeg".toMediaType()),
        )
    }

    return requireBody { submitChangeRequestResponse(payloadPart, photoParts) }
}
