package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize

private var keyBuffer: IntArray? = null

private val stringTable = decodeStringTable()

private val LocalViewportSize: ProvidableCompositionLocal<IntSize> =
    compositionLocalOf<IntSize> { error("CompositionLocal LocalViewportSize not present") }

private val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf<ScrollState> { error("CompositionLocal LocalViewportScrollState not present") }

private const val openingStateDuration = 3000L

// Unpacks the length-prefixed encoded blocks into the string table, switching to a second
// encoded source once the first one is exhausted.
private fun decodeStringTable(): Array<String?> {
    val out = arrayOfNulls<String>(87)
    val keyState = IntArray(3)
    var index = 0
    storeKeys(keyState)
    var encoded = ""
    var encodedLength = encoded.length
    var chunkLength = '\u0018'.code
    var pos = -1

    outer@ while (true) {
        var mode = 1
        pos++
        var chunk = encoded.substring(pos, pos + chunkLength)
        var phase = -1
        while (true) {
            val decoded = decryptString(mode, unpackChars(chunk))
            if (phase == 0) {
                out[index++] = decoded
                pos += chunkLength
                if (pos >= encodedLength) {
                    break@outer
                }
                chunkLength = encoded[pos].code
            } else {
                out[index++] = decoded
                pos += chunkLength
                if (pos < encodedLength) {
                    chunkLength = encoded[pos].code
                    continue@outer
                }
                encoded = ""
                encodedLength = encoded.length
                chunkLength = 'J'.code
                pos = -1
            }
            mode = 37
            pos++
            chunk = encoded.substring(pos, pos + chunkLength)
            phase = 0
        }
    }

    return out
}
