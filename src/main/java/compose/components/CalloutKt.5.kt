package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps

@Composable
fun SpaceConnectedCallout(
    projectsAvailable: Boolean,
    openInBrowser: Boolean,
    onBrowseProjectsRequest: (Boolean) -> Unit
) {
    val i18n = localI18n.current
    val coroutineScope = rememberCoroutineScope()

    val geti18n = i18n.tr(strings[6])

    OnboardingCallout(
        step = InformationalOnboardingSteps.SpaceConnected,
        alignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        title = geti18n
    ) {

        val message = when {

            openInBrowser -> {

                if (projectsAvailable) {
                    tra(
                        i18n, LocalStringTable.table[5],
                        LocalStringTable.table[6] to LocalStringTable.table[2]
                    )
                } else {
                    tra(
                        i18n, LocalStringTable.table[3],
                        LocalStringTable.table[0] to LocalStringTable.table[7]
                    )
                }

            }
            else -> {

                tra(
                    i18n, LocalStringTable.table[4],
                    LocalStringTable.table[0] to LocalStringTable.table[7]
                )
            }
        }

        TaggedText(
            text = message, actions = {
                setOnboardingFlag(coroutineScope)
                removeCallout(coroutineScope)

                pulseOnboardingButton(coroutineScope, InformationalOnboardingSteps.SpaceConnected)


                onBrowseProjectsRequest(true)
            }
        )
    }

}

// Decoding of the file's string table: each char is xor-ed with a mask and a position-dependent key.
private fun toCharArray(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x36).toChar()
    }
    return chars
}

private fun charsToString(mask: Int, chars: CharArray): String {
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (mask xor
                when (i % 7) {
                    0 -> 61
                    1 -> 12
                    2 -> 25
                    3 -> 40
                    4 -> 59
                    5 -> 12
                    else -> 54
                })).toChar()
    }
    return String(chars).intern()
}

// String table of the space-connected callout's content, decoded with its own keys.
private object LocalStringTable {

    val table: Array<String>

    init {
        val decoded = arrayOfNulls<String>(8)
        var count = 0
        // Two packed sources of length-prefixed chunks; each source has its own mask
        val sources = arrayOf("", "")
        val masks = intArrayOf(37, 69)
        for (part in sources.indices) {
            val packed = sources[part]
            var length = 7
            var pos = 0
            while (true) {
                decoded[count++] = charsToString(masks[part], toCharArray(packed.substring(pos, pos + length)))
                pos += length
                if (pos >= packed.length) {
                    break
                }
                length = packed[pos].code
                pos++
            }
        }
        @Suppress("UNCHECKED_CAST")
        table = decoded as Array<String>
    }

    private fun toCharArray(str: String): CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x7e).toChar()
        }
        return chars
    }

    private fun charsToString(mask: Int, chars: CharArray): String {
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (mask xor
                    when (i % 7) {
                        0 -> 87
                        1 -> 8
                        2 -> 74
                        3 -> 126
                        4 -> 83
                        5 -> 12
                        else -> 126
                    })).toChar()
        }
        return String(chars).intern()
    }

}
