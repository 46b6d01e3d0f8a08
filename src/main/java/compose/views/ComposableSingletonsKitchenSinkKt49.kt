package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import jewel.ButtonKt
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsKitchenSinkKt49 : Lambda<Unit>(3), Function3<RowScope, Composer?, Int, Unit> {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    @Composable
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        val guard = ComposableSingletonsKitchenSinkKt.flowGuard()
        if (((changed and 0x51) xor 0x10) != 0 || !composer!!.skipping) {
            ButtonKt.Button_upBTbn8(
                decodedStrings[0]!!, { }, null, null,
                0.0f, null, null, null, false, false, true, false, null, composer, 54, 6, 7164
            )
            if (guard == null)
                return
        }
        composer!!.skipToGroupEnd()
    }

    private fun toXorChars(encodedString: String): CharArray {
        val c = encodedString.toCharArray()
        val l = c.size
        if (l < 2)
            c[0] = (c[0].code xor 114).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 109
                1 -> 99
                2 -> 58
                3 -> 26
                4 -> 42
                5 -> 90
                else -> 114
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
