/*
 * Shows a three-option theme toggle row and writes the chosen theme back into shared settings,
 * with labels taken from a table the init block fills.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import kotlinx.coroutines.flow.update

object KitchenSinkToggleGroupContent {

    @Composable
    fun RowScope.invoke() {
        val settingsManager = LocalSettingsManager.current
        // collectAsState makes the row recompose whenever the settings flow emits, so the selected
        // button follows changes made elsewhere.
        val theme = settingsManager.settings.collectAsState().value.ui.theme
        ToggleButtonGroup(
            theme,
            listOf(
                ToggleButtonItem(Theme.Light, strings[3]),
                ToggleButtonItem(Theme.System, strings[0]),
                ToggleButtonItem(Theme.Dark, strings[1])
            ),
            onChange = { theme -> settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = theme)) } }
        )
    }

    private val strings: Array<String> = Array(6) { "" }

    // Decodes the string table: two encoded blocks, each split into length-prefixed chunks
    init {
        var count = 0
        var data = ""
        var chunk = 6
        var pos = -1
        var key = 71
        while (data.length > 0) {
            pos++
            val c = data.substring(pos, pos + chunk).toCharArray(); if (c.size < 2) c[0] = (c[0].code xor 0x7a).toChar()
            for (j in c.indices) {
                // The mask repeats every seven characters, so index 8 uses the same constant as
                // index 1.
                val k = when (j % 7) { 0 -> 0x46;1 -> 0x78;2 -> 0x4e;3 -> 0x4d;4 -> 0x1b;5 -> 0x6f;else -> 0x7a }
                c[j] = (c[j].code xor (key xor k)).toChar()
            }
            strings[count++] = String(c).intern()
            pos += chunk
            if (pos < data.length) {
                // The character right after each chunk gives the next chunk's length.
                chunk = data[pos].code
                continue
            }
            // The second block runs with key 85, so reaching its end stops the loop.
            if (key == 85) break
            data = ""
            chunk = 37
            pos = -1
            key = 85
        }
    }

}
