/*
 * Parses `data:` URLs and decodes their payload, either as base64 or as percent-encoded text.
 */
package com.jetbrains.toolbox

import java.net.URLDecoder
import java.util.Base64

/** A `data:` URL: its [mediaType] and the bytes it holds. */
class DataUrl private constructor(val mediaType: String, private val data: String, private val base64: Boolean) {
    /**
     * Percent-decoding reads the payload as UTF-8 and encodes the result back to UTF-8 bytes,
     * while base64 yields the bytes directly.
     */
    fun rawData(): ByteArray =
        if (base64) Base64.getDecoder().decode(data) else URLDecoder.decode(data, Charsets.UTF_8).toByteArray()

    companion object {
        /** Reads [s], or gives null when it is no `data:` URL. */
        fun fromString(s: String): DataUrl? {
            if (!s.startsWith("data:")) return null
            val comma = s.indexOf(',').takeIf { it >= 0 } ?: return null
            // Skips the five characters of `data:`, so `data:image/png;base64,AAA` gives the meta
            // part `image/png;base64`.
            val meta = s.substring(5, comma)
            val base64 = meta.endsWith(";base64")
            // Parameters such as `;charset=...` are dropped, and an empty media type, as in
            // `data:,hi`, becomes text/plain.
            val mediaType = meta.removeSuffix(";base64").substringBefore(';').ifEmpty { "text/plain" }
            return DataUrl(mediaType, s.substring(comma + 1), base64)
        }
    }
}
