/*
 * Shows a link button above an HTML view, and both share one remembered text state that the
 * button's click handler receives. The button label is built by XOR-decoding a string with a fixed
 * key and a seven-step mask.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalOsIntegration
import components.layout.View
import compose.components.LinkButton
import compose.jewel.SimpleHtmlView
import jewel.unit

/**
 * Test screen with a link button and an HTML view of the text it loads.
 */
@Composable
fun TestWhatsNew() {
    // Held across recompositions; any write to it recomposes the HTML view below.
    val html = remember { mutableStateOf("") }
    val osIntegration = LocalOsIntegration.current

    View {
        LinkButton(
            text = LinkTextStrings.LinkText,
            onClick = TestWhatsNewClick(
                osIntegration = osIntegration,
                html = html
            )
        )
        Spacer(Modifier.height(1.unit))
        SimpleHtmlView(html.value)
    }
}

/**
 * The strings used in the link.
 */
private object LinkTextStrings {
    /**
     * Built once, when the object is first accessed.
     */
    val LinkText = decodeLinkChars(106, unmaskLinkText(""))
}

/**
 * The extra XOR with 0x46 applies only to one-character input.
 */
private fun unmaskLinkText(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x46).toChar()
    }
    return chars
}

/**
 * Each character is XORed with 106 combined with the mask at its position modulo 7.
 */
private fun decodeLinkChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 28
            1 -> 61
            2 -> 23
            3 -> 118
            4 -> 21
            5 -> 61
            else -> 70
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
