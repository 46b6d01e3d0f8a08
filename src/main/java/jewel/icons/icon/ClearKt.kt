/*
 * Builds the clear (X-shaped) image for the Icon receiver on first access and caches it in _clear,
 * so later reads return that same ImageVector. The shape is one filled 12-corner polygon centred
 * on (12,12) in a 24 by 24 viewport. The image name is slot 0 of decodedStrings. The static
 * initializer fills that array through decodeStringTable, which feeds each length-prefixed chunk
 * of packed data through prepareChars and decode.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * An X-shaped icon that indicates a clear action.
 */
@Suppress("ObjectPropertyName")
private var _clear: ImageVector? = null

/**
 * Builds only while _clear is null; also writes the result back to the cache.
 */
val Icon.clear: ImageVector
    get() =
        _clear
            ?: ImageVector.Builder(
                    name = decodedStrings[0],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24.0f,
                    viewportHeight = 24.0f,
                )
                .apply {
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        // The arms are about 2 units wide. Each outer end pairs corners 1.414
                        // apart on both axes, such as (19.707,5.707) and (18.293,4.293). The inner
                        // corners sit 1.414 from the centre, at 10.586 or 13.414, where two arms
                        // meet.
                        moveTo(19.707f, 5.707f)
                        lineTo(18.293f, 4.293f)
                        lineTo(12.0f, 10.586f)
                        lineTo(5.707f, 4.293f)
                        lineTo(4.293f, 5.707f)
                        lineTo(10.586f, 12.0f)
                        lineTo(4.293f, 18.293f)
                        lineTo(5.707f, 19.707f)
                        lineTo(12.0f, 13.414f)
                        lineTo(18.293f, 19.707f)
                        lineTo(19.707f, 18.293f)
                        lineTo(13.414f, 12.0f)
                        lineTo(19.707f, 5.707f)
                        close()
                    }
                }
                .build()
                .also { _clear = it }

private val decodedStrings: Array<String> = decodeStringTable()

// Unpacks length-prefixed chunks of the packed data and decodes each one.
private fun decodeStringTable(): Array<String> {
    // Two pre-filled slots keep every entry non-null for the unchecked cast at the end. index
    // advances once per decoded chunk.
    val table = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = "".length
    // The first chunk is 5 characters. The increment at the top of the loop starts it at 0, and
    // for later chunks it skips the length character read at the bottom.
    var chunkLength = 5
    var offset = -1
    while (length > 0) {
        offset++
        val decoded = decode(101, prepareChars(packed.substring(offset, offset + chunkLength)))
        table[index++] = decoded
        offset += chunkLength
        // Stops once offset reaches the end, so no length character is read beyond it.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Only a one-character chunk is changed, XORed with 0x22.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
}

/**
 * Character i is XORed with key XOR the mask for i modulo 7, so index 9 uses the same mask as
 * index 2, which is 6. The string is interned before it is returned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 41
            1 -> 109
            2 -> 6
            3 -> 35
            4 -> 126
            5 -> 53
            else -> 34
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
