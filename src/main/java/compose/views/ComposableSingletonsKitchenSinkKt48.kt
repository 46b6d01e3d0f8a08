package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import jewel.ButtonKt
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsKitchenSinkKt48 : Lambda<Unit>(3), Function3<RowScope, Composer?, Int, Unit> {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    @Composable
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        val guard = ComposableSingletonsKitchenSinkKt.flowGuard()
        if (((changed and 0x51) xor 0x10) != 0 || !composer!!.skipping) {
            ButtonKt.Button_upBTbn8(
                decodedStrings[1]!!, compose.views.ComposableSingletonsKitchenSinkKt48_1.INSTANCE, null, null,
                0.0f, null, null, null, false, true, false, false, null, composer, 905969718, 0, 7420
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
            c[0] = (c[0].code xor 102).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 106
                1 -> 108
                2 -> 20
                3 -> 42
                4 -> 72
                5 -> 86
                else -> 102
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
