/*
 * Draws an image from a data URL as an SVG painter when the parsed media type equals strings[6],
 * or otherwise as a raster bitmap decoded by Skia. The decoded result is held by remember, so
 * bytes are parsed again only when the URL's hash (and, for SVG, the density) changes. Any
 * decoding failure is logged and turned into null. A missing URL, an unparsable one, or a failed
 * decode falls through to a Spacer that carries the same modifier. The strings table is read by
 * index for the media type and the log prefixes.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import com.jetbrains.toolbox.DataUrl
import java.io.ByteArrayInputStream
import org.jetbrains.skia.Image as SkiaImage
import org.tinylog.kotlin.Logger

// Encoded string table, decoded once when the file class loads
private val strings: Array<String> = decodeStrings()

@Composable
fun ImageFromDataUrl(
    dataUrl: String?,
    contentDescription: String,
    modifier: Modifier = Modifier,
    alpha: Float = DefaultAlpha,
) {
    // A null dataUrl or a null parse result skips both branches and ends at the Spacer.
    val decoded = dataUrl?.let { DataUrl.fromString(it) }

    if (decoded != null) {
        val bytes = decoded.rawData()
        if (decoded.mediaType == strings[6]) {
            val density = LocalDensity.current

            // Keyed on density as well as the URL hash, because the SVG is rasterised for the
            // current density.
            val svgPainter = remember(dataUrl.hashCode(), density) {
                try {
                    ByteArrayInputStream(bytes).use { stream ->
                        loadSvgPainter(stream, density)
                    }
                } catch (throwable: Throwable) {
                    // Catching Throwable turns any load error into a null painter, so the code
                    // below falls back to the Spacer.
                    Logger.warn(strings[5] + throwable.message)
                    null
                }
            }
            if (svgPainter != null) {
                Image(
                    modifier = modifier,
                    painter = svgPainter,
                    contentDescription = contentDescription,
                    alpha = alpha,
                )
                // Returning here keeps the fallback Spacer from also being emitted.
                return
            }
        } else {
            // Density is not a key here, because a bitmap decodes the same at any density.
            val bitmap = remember(dataUrl.hashCode()) {
                try {
                    SkiaImage.makeFromEncoded(bytes).toComposeImageBitmap()
                } catch (throwable: Throwable) {
                    Logger.warn(strings[0] + throwable.message)
                    null
                }
            }

            if (bitmap != null) {
                Image(
                    modifier = modifier,
                    bitmap = bitmap,
                    contentDescription = contentDescription,
                    alpha = alpha,
                )
                return
            }
        }
    }

    // Nothing could be decoded: keep the layout space
    Spacer(modifier = modifier)
}

/**
 * Fills up to eight entries by cutting each packed string into segments, then passing each segment
 * through unpack and then decode with the current key.
 */
private fun decodeStrings(): Array<String> {
    val result = Array<String?>(8) { "" }
    var count = 0
    var packed = ""
    var key = 59
    var segmentLength = 30
    var index = -1
    var secondPass = false
    while (packed.length > 0) {
        index++
        result[count++] = decode(key, unpack(packed.substring(index, index + segmentLength)))
        index += segmentLength
        if (index < packed.length) {
            // Each following segment is prefixed by its length
            segmentLength = packed[index].code
            continue
        }
        if (secondPass) break
        // The second pass restarts with key 70 and a first segment of 13 characters.
        secondPass = true
        packed = ""
        key = 70
        segmentLength = 13
        index = -1
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Only a one-character segment has its first character flipped by 0x10; longer segments are
 * returned unchanged.
 */
private fun unpack(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x10).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask cycles every seven positions; for example, at i = 8, i % 7 is 1, so with key 59
        // the character is XORed with 59 xor 99 = 88.
        val mask = when (i % 7) {
            0 -> 55
            1 -> 99
            2 -> 90
            3 -> 89
            4 -> 93
            5 -> 81
            else -> 16
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
