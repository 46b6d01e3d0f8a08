/*
 * Renders a card for one installed tool from its feed item: the name, a subtitle joining version
 * and build, the icon, an optional logs button and an optional what's-new link. Its strings come
 * from three private holder objects that XOR-decode character segments once, when each object is
 * first used. The logs button opens the tool's logs directory from a coroutine and shows a
 * snackbar when there is no directory or it cannot be located.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.logsDirectory
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.WhatsNewInToolLink
import compose.components.layout.Card
import compose.components.layout.defaultItemContentPadding
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun ToolCard(
    model: ApplicationManagerModelLocalEntryModel,
    contentPadding: PaddingValues? = defaultItemContentPadding
) {
    // The composition locals are read here, in composable scope, because the click lambda below is
    // not composable and cannot read them itself; it uses these captured values.
    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current

    val feedItem = model.feedItem

    Card(
        feedItem.name,
        feedItem.version + ToolCardStrings.decodedStrings[0] + feedItem.build,
        contentPadding = contentPadding,
        content = { ImageFromDataUrl(feedItem.iconUrl, feedItem.name + ToolCardSuffix.suffix) },
        actions = model.settingsModel.intellij?.let {
            @Composable {
                Button(
                    i18n.tr(ToolCardButtonStrings.decodedStrings[2]),
                    {
                        // The launch runs in GlobalScope, so the lookup and the snackbar are not
                        // cancelled when the card leaves composition.
                        GlobalScope.launch {
                            val logsPath = model.logsDirectory
                            // Show a snackbar when there is no logs directory or it could not be opened
                            if (logsPath == null || !osIntegration.locateToolLogFile(logsPath)) {
                                snackbarManager.showSnackbar(SnackbarInfo.toolLogsNotFound(feedItem.name))
                            }
                        }
                    }
                )
            }
        },
        details = feedItem.whatsNew?.let {
            @Composable { WhatsNewInToolLink(model, FusEnums.UISource.TOOL_SETTINGS, true) }
        }
    )
}

private object ToolCardStrings {
    // Each char is xored with the key and a value picked by its position
    private fun decodeString(index: Int, array: CharArray): String {
        var tmp = 66
        for (i in array.indices) {
            when (i % 7) {
                0 -> {
                    tmp = 47
                }

                1 -> {
                    tmp = 72
                }

                2 -> {
                    tmp = 40
                }

                3 -> {
                    tmp = 7
                }

                4 -> {
                    tmp = 21
                }

                5 -> {
                    tmp = 85
                }

                else -> {
                    tmp = 66
                }
            }
            array[i] = (array[i].code xor (index xor tmp)).toChar()
        }
        return String(array).intern()
    }

    private fun toXorChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            // A one-char segment gets one extra xor with 66 before decodeString applies its own
            // mask.
            chars[0] = (chars[0].code xor 66).toChar()
        }
        return chars
    }

    // The first segment has a fixed length, every later one is preceded by a char holding its length
    private fun decodeSegments(target: Array<String?>, start: Int, encoded: String, firstLength: Int, key: Int): Int {
        var count = start
        var segmentLength = firstLength
        var index = -1
        while (encoded.length > 0) {
            index++
            target[count++] = decodeString(key, toXorChars(encoded.substring(index, index + segmentLength)))
            index += segmentLength
            // Stops once the last segment ends at the string's end, so there is no length char to
            // read.
            if (index >= encoded.length) {
                return count
            }
            segmentLength = encoded[index].code
        }
        return count
    }

    @Suppress("UNCHECKED_CAST")
    val decodedStrings: Array<String> = run {
        val strings = Array<String?>(5) { "" }
        val count = decodeSegments(strings, 0, "", 2, 113)
        // Starts at the count returned by the first call, so this key's segments fill the slots
        // after the first key's.
        decodeSegments(strings, count, "", 4, 44)
        // The unchecked cast holds only because every slot was filled with a non-null string when
        // the array was created.
        strings as Array<String>
    }
}

private object ToolCardButtonStrings {
    // Each char is xored with the key and a value picked by its position
    private fun decodeString(index: Int, array: CharArray): String {
        var tmp = 55
        for (i in array.indices) {
            when (i % 7) {
                0 -> {
                    tmp = 47
                }

                1 -> {
                    tmp = 11
                }

                2 -> {
                    tmp = 110
                }

                3 -> {
                    tmp = 29
                }

                4 -> {
                    tmp = 42
                }

                5 -> {
                    tmp = 47
                }

                else -> {
                    tmp = 55
                }
            }
            array[i] = (array[i].code xor (index xor tmp)).toChar()
        }
        return String(array).intern()
    }

    private fun toXorChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 55).toChar()
        }
        return chars
    }

    // The first segment has a fixed length, every later one is preceded by a char holding its length
    @Suppress("UNCHECKED_CAST")
    val decodedStrings: Array<String> = run {
        // The same segment walk as decodeSegments is inlined here, with key 82 and a first segment
        // of 10 chars; break plays the role of the early return.
        val strings = Array<String?>(3) { "" }
        var count = 0
        val encoded = ""
        var segmentLength = 10
        var index = -1
        while (encoded.length > 0) {
            index++
            strings[count++] = decodeString(82, toXorChars(encoded.substring(index, index + segmentLength)))
            index += segmentLength
            if (index >= encoded.length) {
                break
            }
            segmentLength = encoded[index].code
        }
        strings as Array<String>
    }
}

private object ToolCardSuffix {
    /**
     * A single string is decoded with key 14 by local helpers whose position table differs from
     * the other two objects.
     */
    val suffix: String = run {
        // Each char is xored with the key and a value picked by its position
        fun decodeString(index: Int, array: CharArray): String {
            var tmp = 5
            for (i in array.indices) {
                when (i % 7) {
                    0 -> {
                        tmp = 82
                    }

                    1 -> {
                        tmp = 70
                    }

                    2 -> {
                        tmp = 51
                    }

                    3 -> {
                        tmp = 49
                    }

                    4 -> {
                        tmp = 49
                    }

                    5 -> {
                        tmp = 11
                    }

                    else -> {
                        tmp = 5
                    }
                }
                array[i] = (array[i].code xor (index xor tmp)).toChar()
            }
            return String(array).intern()
        }

        fun toXorChars(value: String): CharArray {
            val chars = value.toCharArray()
            // Only a string of exactly one char gets the extra xor with 5.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 5).toChar()
            }
            return chars
        }

        decodeString(14, toXorChars(""))
    }
}
