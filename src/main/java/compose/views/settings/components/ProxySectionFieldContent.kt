/*
 * Builds the proxy section's form content. A lambda renders the configuration URL input: it reads
 * the value from the settings State and writes edits back through SettingsManager. Its placeholder
 * comes from a length-prefixed string table that decodeStrings unpacks once, when the file
 * initialises, using unmaskChars and decodeChars. A class of the same name lays out a labelled
 * Field and hands its row scope to ProxySectionRowContent.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.Input
import org.xnap.commons.i18n.I18n

internal fun ProxySectionFieldContent(
    i18n: I18n,
    settings: State<SelfSettings>,
    settingsManager: SettingsManager
): @Composable RowScope.() -> Unit =
    {
        Input(
            settings.value.proxy.configurationUrl,
            onValueChange = ProxySectionFieldContentUrlChange(settingsManager),
            placeholder = i18n.tr(contentStrings[0]),
        )
    }

// Encoded string table: the first entry is 17 chars long, each further entry is prefixed by its length.
private val contentStrings: Array<String> = decodeStrings()

/**
 * Position starts at -1, so the increment at the top of each pass steps over the length prefix;
 * the first entry has no prefix. Each slice is unmasked, then decoded with key 92, and the char
 * right after it gives the next entry's length.
 */
private fun decodeStrings(): Array<String> {
    val data = ""
    val result = Array<String?>(2) { "" }
    var index = 0
    var length = '\u0011'.code
    var position = -1
    while (data.length > 0) {
        position++
        result[index++] = decodeChars(92, unmaskChars(data.substring(position, position + length)))
        position += length
        if (position >= data.length) {
            break
        }
        length = data[position].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Only a one-char slice gets the extra 0x32 XOR; longer slices are returned unchanged.
 */
private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x32).toChar()
    }
    return chars
}

/**
 * Each char is XORed with the key combined with a mask that repeats every seven positions, so
 * index 8 uses the same mask as index 1; interning makes equal results share one instance.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 62
            1 -> 67
            2 -> 10
            3 -> 118
            4 -> 121
            5 -> 24
            else -> 50
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Content block for the proxy settings field within the settings form.
 */
internal class ProxySectionFieldContent(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Start and end padding are resolved for a left-to-right layout, and the top padding is
        // twice the DefaultFieldPaddings value.
        Field(
            paddings = PaddingValues(
                DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                DefaultFieldPaddings.calculateTopPadding() * 2,
                DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                DefaultFieldPaddings.calculateBottomPadding()
            ),
            label = {
                SecondaryLabel(i18n = i18n)
            },
        ) {
            // The row lambda is built here and invoked with this Field's receiver as its scope.
            ProxySectionRowContent(
                i18n = i18n,
                settings = settings,
                settingsManager = settingsManager,
                savedPassword = savedPassword,
            )(this)
        }
    }
}
