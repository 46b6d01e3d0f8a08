/*
 * Shows an inline image either as an animated GIF scaled to a target size or as a plain bitmap.
 * The choice depends on whether the URL ends with an entry from the companion's string table. The
 * companion's init fills that table once, when the class loads, by cutting a source string into
 * chunks and passing each chunk through toXorChars and then decryptString. Each instance already
 * holds the decoded Skia image, its raw bytes and the target size in dp.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkiaImage

internal class LoadInlineImageContent(
    private val url: String,
    private val density: Density,
    private val image: SkiaImage,
    private val actualWidth: Float,
    private val actualHeight: Float,
    private val data: ByteArray
) {
    @Composable
    operator fun invoke(contentDescription: String) {
        if (url.endsWith(strings[1])) {
            // The stored sizes are treated as dp and converted to pixels, so the GIF frames can be
            // scaled to fill them. For example, a width of 100 at density 2 gives 200 px, and with
            // a 100 px wide image xScale is 2.
            val actualWidthDp = actualWidth.dp
            val actualHeightDp = actualHeight.dp
            val imageWidth = with(density) { actualWidthDp.toPx() }
            val imageHeight = with(density) { actualHeightDp.toPx() }
            GifAnimation(
                codec = Codec.makeFromData(Data.makeFromBytes(data)),
                xScale = imageWidth / image.width,
                yScale = imageHeight / image.height,
                modifier = Modifier.size(actualWidthDp, actualHeightDp)
            )
        } else {
            // The static path draws the bitmap at its own size, so actualWidth and actualHeight
            // have no effect here.
            Image(
                bitmap = image.toComposeImageBitmap(),
                contentDescription = contentDescription
            )
        }
    }

    companion object {
        private val strings: Array<String>

        init {
            // Both slots start as an empty string, and any slot the loop does not fill keeps that
            // value.
            val decoded = Array<String?>(2) { "" }
            var index = 0
            val s = ""
            val length = s.length
            // The first chunk is 3 chars long; after that, the char that follows each chunk gives
            // the length of the next one.
            var chunkLength = '\u0003'.code
            var position = -1
            while (length > 0) {
                position++
                decoded[index++] = decryptString(104, toXorChars(s.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) break
                chunkLength = s[position].code
            }
            @Suppress("UNCHECKED_CAST")
            strings = decoded as Array<String>
        }

        private fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a single-char array is changed, by XOR with 0x42; longer arrays are returned as
            // they are.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x42).toChar()
            }
            return chars
        }

        private fun decryptString(q: Int, encodedChars: CharArray): String {
            for (i in encodedChars.indices) {
                val c = encodedChars[i]
                // Each char is XORed with q XOR a constant that repeats every 7 positions, so
                // position 7 uses the same key as position 0.
                encodedChars[i] = (c.code xor (q xor when (i % 7) {
                    0 -> 101
                    1 -> 69
                    2 -> 126
                    3 -> 1
                    4 -> 83
                    5 -> 10
                    else -> 66
                })).toChar()
            }
            return String(encodedChars).intern()
        }
    }
}
