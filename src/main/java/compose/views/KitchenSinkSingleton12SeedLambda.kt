/*
 * Replaces the shared seed state with each string the callback receives, so any reader of that
 * state sees the newest text.
 */
package compose.views

import androidx.compose.runtime.MutableState

/**
 * Callback that writes the entered text into the seed state.
 */
internal class KitchenSinkSingleton12SeedLambda(private val seedState: MutableState<String>) : (String) -> Unit {
    private val parameterName: String = decode(104, prepareChars(""))

    override fun invoke(p1: String) {
        seedState.value = p1
    }

    private fun prepareChars(s: String): CharArray {
        val cs = s.toCharArray()
        // Arrays of any length other than one are returned untouched.
        if (cs.size == 1) cs[0] = (cs[0].code xor 0x3D).toChar()
        return cs
    }

    private fun decode(seed: Int, cs: CharArray): String {
        for (i in cs.indices) {
            val m = when (i % 7) {
                0 -> 0x0D
                1 -> 0x22
                2 -> 0x64
                3 -> 0x13
                4 -> 0x44
                5 -> 0x64
                else -> 0x3D
            }
            // Each character is XORed with the seed combined with its position's mask, which is
            // chosen by the index modulo seven.
            cs[i] = (cs[i].code xor (seed xor m)).toChar()
        }
        return String(cs).intern()
    }
}
