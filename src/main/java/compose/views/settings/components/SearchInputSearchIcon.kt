package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.fus.FusEnums

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.search

import org.xnap.commons.i18n.I18n

class SearchInputSearchIcon(
    private val i18n: I18n,
    private val activate: (Boolean, FusEnums.UIGenerator) -> Unit
) {
    @Composable
    operator fun invoke() = IconButton(
        icon = Icon.search,
        iconSize = 2.unit,
        3.unit,
        contentDescription = i18n.tr(strings[1]),
        onClick = remember(activate) { MouseActivateAction(activate) })

    companion object {
        private val strings = Array(2) { "" }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x73).toChar()
            }
            return chars
        }

        private fun unscramble(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 17
                    1 -> 22
                    2 -> 79
                    3 -> 50
                    4 -> 25
                    5 -> 8
                    else -> 115
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
