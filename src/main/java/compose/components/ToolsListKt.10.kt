package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.ProgressState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import java.util.Locale
import jewel.getUnit

private var flowGuard: IntArray? = null

private lateinit var stringTable: Array<String>

private object ToolDescriptionStrings {
    val stringTable: Array<String> = decodeStrings()

    // Decodes the obfuscated string table used by the tool description tooltip.
    private fun decodeStrings(): Array<String> {
        val strings = Array(4) { "" }
        var cursor = 0
        var encoded = ""
        var end = encoded.length
        var charCount = '\u000b'
        var position = -1
        outer@ while (true) {
            var key = 75
            position++
            var chunk = encoded.substring(position, position + charCount.code)
            var phase = -1
            while (true) {
                val decoded = xorDecode(key, toXorChars(chunk))
                when (phase) {
                    0 -> {
                        strings[cursor++] = decoded
                        position += charCount.code
                        if (position >= end) break@outer
                        charCount = encoded[position]
                    }
                    else -> {
                        strings[cursor++] = decoded
                        position += charCount.code
                        if (position < end) {
                            charCount = encoded[position]
                            continue@outer
                        }
                        encoded = ""
                        end = encoded.length
                        charCount = '\b'
                        position = -1
                    }
                }
                key = 9
                position++
                chunk = encoded.substring(position, position + charCount.code)
                phase = 0
            }
        }
        return strings
    }

    private fun toXorChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6b).toChar()
        }
        return chars
    }

    private fun xorDecode(key: Int, chars: CharArray): String {
        var index = 0
        while (true) {
            if (index >= chars.size) {
                return String(chars).intern()
            }
            val mask = when (index % 7) {
                0 -> 37
                1 -> 95
                2 -> 79
                3 -> 101
                4 -> 65
                5 -> 58
                else -> 107
            }
            chars[index] = (key xor chars[index].code xor mask).toChar()
            index++
        }
    }
}

@Composable
private fun ToolDescription(
    entry: ApplicationManagerModelLocalEntryModel,
    opening: Boolean
) {
    val i18n = localI18n.current
    val settingsManager = localSettingsManager.current
    val settings by settingsManager.settings.collectAsState()
    val progressBar: ActionProgress? = entry.progress
    val displayBuildNumber: Boolean = settings.internal.enabled && if (entry.isDetected) settings
        .internal.showManuallyInstalledBuild else settings.internal.showInstalledBuild
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (progressBar == null || (progressBar.state.value as ProgressState).type == ActionProgress.ProgressType.HIDDEN) {
                val released: String = entry.feedItem.released
                val locale: Locale = i18n.locale
                val releasedDate: String = remember(released, locale) {
                    val result: String = if (entry.feedItem.released.length <= 0 || entry.feedItem.expires.length <= 0) {
                        ""
                    } else {
                        "" + formatReleasedDate(
                            released,
                            locale
                        )
                    }
                    result
                }
                TooltipArea(
                    tra(
                        i18n,
                        stringTable[3],
                        stringTable[5] to (entry.feedItem.build + releasedDate)
                    )
                ) {
                    val text: String = if (opening) {
                        i18n.tr(ToolDescriptionStrings.stringTable[2])
                    } else {
                        getToolVersion(entry.feedItem, displayBuildNumber) + if (entry.shouldDisambiguate) {
                            entry.settings?.filter?.quality?.name?.let {
                                " " + tra(
                                    i18n,
                                    ToolDescriptionStrings.stringTable[3],
                                    ToolDescriptionStrings.stringTable[1] to it
                                )
                            } ?: ""
                        } else {
                            ""
                        }
                    }
                    SecondaryText(text)
                }
            } else {
                ProgressBar(progressBar)
            }
        }
        if (entry.defaultUpdate?.whatsNew != null) {
            Spacer(Modifier.Companion.height(getUnit(0.75)))
            WhatsNewInToolLink(entry, UISource.TOOL_TAB)
        }
    }
}
