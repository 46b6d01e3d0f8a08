package compose.components

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import compose.jewel.HotkeyEffect
import compose.navigation.updateSelectedTool

// The update tooltip's strings are kept encoded and decoded on first use.
private val updateTooltipStrings: Array<String?> by lazy {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = packed.length
    var chunkLength = 2
    var index = -1
    while (true) {
        index++
        strings[count++] = decodeString(10, prepareChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) {
            break
        }
        chunkLength = packed[index].code
    }
    strings
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 9).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 92
            1 -> 57
            2 -> 97
            3 -> 120
            4 -> 62
            5 -> 33
            else -> 9
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun InstalledTool(
    model: ApplicationManagerModelLocalEntryModel,
    draggable: Boolean,
    selected: Boolean,
    available: Boolean,
    opening: Boolean,
    suppressOnboarding: Boolean,
    onClick: (() -> Unit)?,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val applicationManager = localApplicationManager.current
    val i18n = localI18n.current

    val progress = model.progress
    val defaultUpdate = model.defaultUpdate
    val settings = model.settings
    val name = settings?.customName.ifNullOrEmpty(model.feedItem.name)
    val vendorName = translateVendor(model.feedItem.vendor)

    Tool(
        name,
        model.feedItem.iconUrl,
        null,
        vendorName,
        false,
        selected,
        draggable,
        onClick,
        {
            ToolDescription(model, opening)
        },
    ) {
        // Offer the update only when one is available and no action is in progress.
        if (defaultUpdate != null && progress == null) {
            val updateApplication: () -> Unit = { applicationManager.update(model) }

            if (selected) {
                HotkeyEffect(updateSelectedTool, updateApplication)
            }

            val updateText = defaultUpdate.version + updateTooltipStrings[0] + defaultUpdate.build
            TooltipArea(
                tooltip = {
                    BasicText(updateText)
                },
            ) {
                Box(Modifier.clickable(onClick = updateApplication)) {
                    BasicText(i18n.tr(updateText))
                }
            }
        }
        InstalledToolMenu(
            model,
            available,
            suppressOnboarding,
            onUninstalling
        )
    }
}
