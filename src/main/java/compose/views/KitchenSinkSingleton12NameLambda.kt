/*
 * Stores every string passed to the callback into the shared name state, which readers of that
 * state then observe.
 */
package compose.views

import androidx.compose.runtime.MutableState

/**
 * Callback that writes the entered text into the name state.
 */
internal class KitchenSinkSingleton12NameLambda(private val nameState: MutableState<String>) : (String) -> Unit {
    private val parameterName: String = decode(68, prepareChars(""))

    override fun invoke(p1: String) {
        nameState.value = p1
    }

    private fun prepareChars(s: String): CharArray {
        val cs = s.toCharArray()
        // Only a one-character array gets this XOR; arrays of other lengths pass through
        // unchanged.
        if (cs.size == 1) cs[0] = (cs[0].code xor 0x19).toChar()
        return cs
    }

    private fun decode(seed: Int, cs: CharArray): String {
        for (i in cs.indices) {
            // Masks repeat every seven positions, so index 7 uses the same mask as index 0.
            val m = when (i % 7) {
                0 -> 0x6C
                1 -> 0x6F
                2 -> 0x3E
                3 -> 0x2D
                4 -> 0x49
                5 -> 0x62
                else -> 0x19
            }
            cs[i] = (cs[i].code xor (seed xor m)).toChar()
        }
        return String(cs).intern()
    }
}
