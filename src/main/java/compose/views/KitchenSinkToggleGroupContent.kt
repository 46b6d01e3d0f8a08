package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.datamodel.Theme

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

object KitchenSinkToggleGroupContent {

    @Composable
    fun RowScope.invoke() {
        var theme by remember { mutableStateOf(Theme.Light) }
        ToggleButtonGroup(
            theme,
            listOf(
                ToggleButtonItem(Theme.Light, strings[3]),
                ToggleButtonItem(Theme.System, strings[0]),
                ToggleButtonItem(Theme.Dark, strings[1])
            ),
            onChange = { theme = it }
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
        while (true) {
            pos++
            val c = data.substring(pos, pos + chunk).toCharArray(); if (c.size < 2) c[0] = (c[0].code xor 0x7a).toChar()
            for (j in c.indices) {
                val k = when (j % 7) { 0 -> 0x46;1 -> 0x78;2 -> 0x4e;3 -> 0x4d;4 -> 0x1b;5 -> 0x6f;else -> 0x7a }
                c[j] = (c[j].code xor (key xor k)).toChar()
            }
            strings[count++] = String(c).intern()
            pos += chunk
            if (pos < data.length) {
                chunk = data[pos].code
                continue
            }
            if (key == 85) break
            data = ""
            chunk = 37
            pos = -1
            key = 85
        }
    }
}
