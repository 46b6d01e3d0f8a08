/*
 * Builds the check mark image for the Icon receiver on first access and caches it in _checkmark;
 * later reads reuse that ImageVector. The shape is one filled polygon on a 24 by 24 viewport. The
 * image name is slot 0 of decodedStrings. decodeStringTable fills that array in the file's static
 * initializer, passing each chunk of packed data through prepareChars and decode.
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
 * An icon that indicates a check mark.
 */
@Suppress("ObjectPropertyName")
private var _checkmark: ImageVector? = null

/**
 * Builds only while _checkmark is null; also stores the built vector.
 */
val Icon.checkmark: ImageVector
    get() =
        _checkmark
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
                        // The outline traces a stroke about 2 units wide. Each pair of corners is
                        // offset by 1.414 on both axes, for example (2.293,14.291) and
                        // (3.707,12.877). The short arm ends at the lower left and the long arm at
                        // the upper right, with the point at (8.416,20.414).
                        moveTo(8.416f, 20.414f)
                        lineTo(2.293f, 14.291f)
                        lineTo(3.707f, 12.877f)
                        lineTo(8.416f, 17.586f)
                        lineTo(21.209f, 4.793f)
                        lineTo(22.623f, 6.207f)
                        lineTo(8.416f, 20.414f)
                        close()
                    }
                }
                .build()
                .also { _checkmark = it }

private val decodedStrings: Array<String> = decodeStringTable()

// Unpacks length-prefixed chunks of the packed data and decodes each one.
private fun decodeStringTable(): Array<String> {
    val table = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = "".length
    // The first chunk is 9 characters. Each later chunk takes its length from the character that
    // follows the previous chunk; the increment at the top of the loop then skips that character.
    var chunkLength = 9
    var offset = -1
    while (length > 0) {
        offset++
        val decoded = decode(41, prepareChars(packed.substring(offset, offset + chunkLength)))
        table[index++] = decoded
        offset += chunkLength
        // Ends the loop when offset reaches the end of the data.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * A one-character chunk is XORed with 0x46. Other chunks reach decode unchanged.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x46).toChar()
    }
    return chars
}

/**
 * The mask cycles through seven values by index, so index 7 reuses 33. Each character is XORed
 * with key XOR mask, and the string is interned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 33
            1 -> 9
            2 -> 25
            3 -> 120
            4 -> 125
            5 -> 45
            else -> 70
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
