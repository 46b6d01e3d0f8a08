/*
 * Builds the blog image for the Icon receiver on first access and stores it in _blog, so later
 * reads return the same ImageVector without rebuilding it. The image is 24 by 24 and is made of
 * three filled paths in one colour: two curved bands and a round dot in the lower-left corner. Its
 * name is slot 0 of decodedStrings. The file's static initializer fills that array by calling
 * decodeStringTable before any getter here can run. That routine splits the packed data into
 * chunks and passes each chunk through prepareChars and then decode.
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
 * An icon for blog items.
 */
@Suppress("ObjectPropertyName")
private var _blog: ImageVector? = null

/**
 * The getter builds only while _blog is null; the final also writes the cache. The viewport
 * matches the default size, so one path unit is one dp at 24dp.
 */
val Icon.blog: ImageVector
    get() =
        _blog
            ?: ImageVector.Builder(
                    name = decodedStrings[0],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24.0f,
                    viewportHeight = 24.0f,
                )
                .apply {
                    // The outer band is 2.2 units thick at the left edge (y 4.0 to 6.2) and sweeps
                    // down to the bottom, where it spans x 18.3 to 20.5. The second curve runs
                    // back along the outer edge to the start.
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        moveTo(4.1f, 4.0f)
                        verticalLineTo(6.2f)
                        curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
                        horizontalLineTo(20.5f)
                        curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4.0f)
                        close()
                    }
                    // The inner band has the same 2.2 thickness, from y 10.0 to 12.2 on the left
                    // to x 12.3 to 14.5 at the bottom.
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        moveTo(4.1f, 10.0f)
                        verticalLineTo(12.2f)
                        curveTo(8.3f, 12.7f, 11.6f, 16.0f, 12.3f, 20.1f)
                        horizontalLineTo(14.5f)
                        curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10.0f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Four cubic curves pass through (3.5,18.7), (5.7,16.5), (7.9,18.7) and
                        // (5.7,20.9), which approximates a circle of radius 2.2 centred at
                        // (5.7,18.7).
                        moveTo(3.5f, 18.7f)
                        curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
                        curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
                        curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
                        curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
                        close()
                    }
                }
                .build()
                .also { _blog = it }

private val decodedStrings: Array<String> = decodeStringTable()

// Unpacks length-prefixed chunks of the packed data and decodes each one.
private fun decodeStringTable(): Array<String> {
    // The two slots start out holding non-null strings, which is what lets the unchecked cast at
    // the end return Array<String>. index counts the slots written so far.
    val table = Array<String?>(2) { "" }
    var index = 0
    val packed = ""
    val length = "".length
    var chunkLength = 4
    // Starting at -1 means the increment at the top of the loop lands on 0 for the first chunk,
    // and one past the length-prefix character for each later chunk. With chunkLength 4, the first
    // chunk is characters 0 to 3, character 4 gives the next length, and the next chunk starts at
    // 5.
    var offset = -1
    while (length > 0) {
        offset++
        val decoded = decode(116, prepareChars(packed.substring(offset, offset + chunkLength)))
        table[index++] = decoded
        offset += chunkLength
        // Stops once offset reaches the end, before reading a prefix character that is not there.
        if (offset >= length) {
            break
        }
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * A one-character chunk has its character XORed with 0x14 before decode. Longer chunks pass
 * through unchanged.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask chosen by position modulo 7, so the masks repeat
 * every seven characters: indices 0 and 7 both use 56, and index 8 uses 30. The result is
 * interned, so equal strings share one pooled instance.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 56
            1 -> 30
            2 -> 119
            3 -> 21
            4 -> 54
            5 -> 125
            else -> 20
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
