package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import jewel.ButtonKt
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsKitchenSinkKt47 : Lambda<Unit>(3), Function3<RowScope, Composer?, Int, Unit> {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    @Composable
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        val guard = ComposableSingletonsKitchenSinkKt.flowGuard()
        if (((changed and 0x51) xor 0x10) != 0 || !composer!!.skipping) {
            ButtonKt.Button_upBTbn8(
                decodedStrings[0]!!, compose.views.ComposableSingletonsKitchenSinkKt47_1.INSTANCE, null, null,
                0.0f, null, null, null, false, true, false, false, null, composer, 805306422, 0, 7676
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
            c[0] = (c[0].code xor 55).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 50
                1 -> 54
                2 -> 38
                3 -> 22
                4 -> 105
                5 -> 63
                else -> 55
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
