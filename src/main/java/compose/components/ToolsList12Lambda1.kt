/*
 * Decodes a small table of strings at load time and renders the tool list as up to four
 * collapsible sections: installed, manually installed, automatically installed and available
 * tools. Each section is emitted only when its list is non-empty. The emptiness flags are computed
 * first and passed into earlier groups, so each group knows which later sections will also be
 * drawn. Expansion of the manual, automatic and available sections comes from a nullable enforced
 * override, falling back to a stored preference. Helper factories return composable lambdas that
 * are invoked on the spot, receiving the column scope where content needs it.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.components.layout.CollapsibleColumn
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n

// Decoded once from the packed literals below, chunk by chunk.
private val stringTable: Array<String?> = run {
    // Seven slots are preallocated, and count is the index of the next slot to fill, so decoded
    // chunks land in the order they are read.
    val result = Array<String?>(7) { "" }
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk's length is the code of a fixed character. Each later length is the code of
    // the character just before its chunk, and offset++ steps past that character.
    var chunkLength = '!'.code
    var offset = -1
    // The first pass decodes chunks with key 55 and stage -1. When its data runs out, the inner
    // loop swaps in the next literal and continues with key 86 and stage 0. In stage 0, reaching
    // the end of the data ends the whole table.
    outer@ while (dataLength > 0) {
        var key = 55
        offset++
        var chunk = data.substring(offset, offset + chunkLength)
        var stage = -1
        while (true) {
            // prepareChars runs before the masking pass, so its extra XOR on one-character chunks
            // is applied first.
            val decoded = decodeChars(key, prepareChars(chunk))
            if (stage == 0) {
                result[count++] = decoded
                offset += chunkLength
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                } else {
                    break@outer
                }
            } else {
                result[count++] = decoded
                offset += chunkLength
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue@outer
                }
                // Offset is reset to -1 because the offset++ below brings it to 0. The new
                // literal's first chunk therefore starts at its very first character, with no
                // length character in front.
                data = ""
                dataLength = data.length
                chunkLength = '!'.code
                offset = -1
            }
            key = 86
            offset++
            chunk = data.substring(offset, offset + chunkLength)
            stage = 0
        }
    }
    result
}

private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // Only chunks shorter than two characters get this extra XOR; longer chunks pass through
        // unchanged.
        chars[0] = (chars[0].code xor 0x48).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles with period 7 over the character index. For example, index 8 gives 8 % 7
        // = 1, so that character is XORed with key xor 117.
        val mask = when (index % 7) {
            0 -> 66
            1 -> 117
            2 -> 3
            3 -> 29
            4 -> 44
            5 -> 84
            else -> 72
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning means that equal decoded strings share one instance from the JVM string pool.
    return String(chars).intern()
}

/**
 * Renders the installed, manually installed, automatically installed and available tools
 * sections; each section is shown only when its list is not empty.
 */
@Composable
internal fun ToolsListSections(
    installedTools: List<ToolItem>,
    manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    i18n: I18n,
    enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    storage: State<Storage>,
    filter: String,
    model: ModelJson,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    selectedIndex: MutableState<Int>,
    enforcedManualToolsVisibility: MutableState<Boolean?>,
    scope: CoroutineScope,
    storageManager: StorageManager,
    onToolLaunching: () -> Unit,
    onToolLaunched: () -> Unit,
    enforcedAutoToolsVisibility: MutableState<Boolean?>,
    readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    anyUnseenFreshTools: Boolean,
    onToolInstalling: () -> Unit,
) {
    // The flags are computed once up front because earlier groups receive the later sections'
    // flags as arguments.
    val hasInstalledTools = installedTools.isNotEmpty()
    val hasManualTools = manuallyInstalledTools.isNotEmpty()
    val hasAutoTools = automaticallyInstalledTools.isNotEmpty()
    val hasAvailableTools = availableTools.isNotEmpty()

    if (hasInstalledTools) {
        // The installed section is fixed open: collapsible is false and onHide does nothing. Its
        // title and context both come from the decoded table.
        CollapsibleColumn(
            title = i18n.trc(stringTable[5], stringTable[3]),
            onHide = {},
            collapsible = false,
            actions = {
                FilteredToolsContent(filter, model, i18n, applicationManager, statisticsManager)()
            },
        ) {
            // Passing this hands the CollapsibleColumn content scope to the lambda returned by the
            // factory.
            InstalledToolsGroupContent(installedTools, hasManualTools, hasAutoTools, hasAvailableTools, uninstallingToolState, selectedIndex)(this)
        }
    }

    if (hasManualTools) {
        // A non-null enforced value wins; otherwise the stored preference applies. For example,
        // enforced null with a stored true makes the section expanded, while enforced false keeps
        // it collapsed whatever is stored.
        val defaultExpanded = enforcedManualToolsVisibility.value ?: storage.value.displayManuallyInstalledTools
        CollapsibleColumn(
            header = {
                ManualToolsColumnHeader(model, enforcedManualToolsVisibility, storage, i18n)()
            },
            onHide = {
                ToggleManualVisibility(scope, enforcedManualToolsVisibility, storageManager)()
            },
            expanded = defaultExpanded,
        ) {
            ManuallyInstalledToolsGroup(manuallyInstalledTools, uninstallingToolState, hasAutoTools, hasAvailableTools, onToolLaunching, applicationManager, statisticsManager, onToolLaunched)(this)
        }
    }

    if (hasAutoTools) {
        val defaultExpanded = enforcedAutoToolsVisibility.value ?: storage.value.displayAutomaticallyInstalledTools
        CollapsibleColumn(
            header = {
                AutoToolsHeader(model, enforcedAutoToolsVisibility, storage, i18n)()
            },
            onHide = {
                EnforcedVisibilityToggle(scope, enforcedAutoToolsVisibility, storageManager)()
            },
            expanded = defaultExpanded,
        ) {
            InstalledToolsGroup(automaticallyInstalledTools, hasAvailableTools, model, uninstallingToolState, onToolLaunching, applicationManager, statisticsManager, onToolLaunched)(this)
        }
    }

    // Returning here skips creating the hover and visibility state whenever there are no available
    // tools.
    if (!hasAvailableTools) {
        return
    }

    // The header and onHide share this one lambda, so both ways of hiding the section run the same
    // action.
    val hideAvailableTools: () -> Unit = {
        HideAvailableToolsAction(scope, enforcedAvailableToolsVisibility, storageManager)()
    }
    // The header and the expanded argument read this same value, which resolves the enforced
    // override first and then the stored displayAvailableTools.
    val resolvedAvailableToolsVisibility = derivedStateOf {
        enforcedAvailableToolsVisibility.value ?: storage.value.displayAvailableTools
    }
    // The hover flag survives recomposition. Pointer enter and exit on the column set it, and it
    // is passed into the available tools content.
    val isHovered = remember { mutableStateOf(false) }

    CollapsibleColumn(
        header = {
            ToolsListHeaderContent(readyToInstallTools, anyUnseenFreshTools, resolvedAvailableToolsVisibility, i18n, hideAvailableTools)()
        },
        onHide = hideAvailableTools,
        expanded = resolvedAvailableToolsVisibility.value,
        onPointerEnter = { isHovered.value = true },
        onPointerExit = { isHovered.value = false },
    ) {
        AvailableToolsContent(availableTools, onToolInstalling, isHovered)(this)
    }
}
