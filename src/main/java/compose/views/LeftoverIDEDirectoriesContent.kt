/*
 * Renders leftover IDE directories grouped by application, each with its total size, last-modified
 * time, a delete button, and one row per directory that shows a file-manager tooltip. Shared
 * MutableState values drive what is shown. Setting confirmDeleteAllState to true opens the
 * delete-all dialog. A non-null application in confirmDeleteState opens that application's delete
 * dialog. A true noDirectoriesVisibleState replaces the whole view with a message. Most
 * user-facing text is looked up through i18n using keys taken from the companion's decoded string
 * array.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Dialog
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import java.time.Instant
import jewel.Button
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import unnamed.humanizedRelativeTime

/**
 * Primary button whose click logs a debug message and raises confirmDeleteAllState, so the next
 * recomposition of LeftoverIDEDirectoriesContent shows the delete-all confirmation dialog.
 */
@Composable
internal fun DeleteAllLeftoversButton(i18n: I18n, confirmDeleteAllState: MutableState<Boolean>) {
    Button(
        i18n.tr("\u0000aN#?gCKW\u0018H\u001d\u00126bug_\u0016"),
        remember(confirmDeleteAllState) {
            {
                Logger.debug(LeftoverDebug.debugMessage)
                confirmDeleteAllState.value = true
            }
        },
        primary = true
    )
}

private object LeftoverDebug {

    val debugMessage = "B\u001b\u0014\u001e\u000b\u0007W\u001a\u0019D\u0005\u001e\u001c\u0010c\u001e\u000b\u0014D\bUH\u0003\u0001H!\u001b\u0003\u0018c@\u0019H\u0005\t\u0001H\tOH\u0010\u0018\u001aJIC\u0011HC\u0001\u0007D\u001aU\u0018C\u0014\u0004\u0003C\u001e\u0017H\u0010\u0010\u0006D\u000eT\u000eH!Hc\u001f\u001e\u001aHI\u0015\u0016\u000e\u0014H\u0001\u0014H\u0007\u000e\u0007\u0010H\u0003\u0018\u0012\u0015\u0011HIKH\u0007\u001a\u0005BH\u0019\u001f\u0005G\u0011\u001bI"
}

/**
 * Holds precomputed grouping and size data plus the UI state handles, and is invoked as a
 * composable. It never recomputes groupedDirectoryInfos or combinedInfos itself, so callers must
 * pass maps that match the applications list.
 */
class LeftoverIDEDirectoriesContent(
    private val i18n: I18n,
    private val confirmDeleteAllState: MutableState<Boolean>,
    private val noDirectoriesVisibleState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>,
    private val groupedDirectoryInfos: Map<LeftoverIDEDirectoryInfo.Companion.Application, List<LeftoverIDEDirectoryInfo>>,
    private val statisticsManager: StatisticsManager,
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val applications: List<LeftoverIDEDirectoryInfo.Companion.Application>,
    private val combinedInfos: Map<LeftoverIDEDirectoryInfo.Companion.Application, DirectoryInfo>,
    private val osIntegrationManager: OSIntegrationManager,
    private val localScope: CoroutineScope
) {

    @Composable
    operator fun invoke() {
        // The early return skips both dialogs as well as the list, so a pending confirmation is
        // not shown while this flag is set.
        if (noDirectoriesVisibleState.value) {
            NoDirectoriesMessage()
            return
        }

        // A dialog appears only if the chosen application still has a non-empty directory list.
        // Otherwise the let block exits and no dialog is drawn, but confirmDeleteState keeps its
        // value.
        confirmDeleteState.value?.let { application ->
            val directories = groupedDirectoryInfos[application]?.takeIf { it.isNotEmpty() } ?: return@let
            Dialog(
                text = i18n.tra(
                    i18n.trn(s[27], s[17], directories.size.toLong()),
                    s[0] to application.fullName
                ),
                primaryButton = i18n.tr(s[29]),
                onPrimaryAction = LeftoverDeleteLambda(
                    statisticsManager,
                    directories,
                    diskUsageManager,
                    application,
                    confirmDeleteState
                ),
                title = i18n.tr(s[12]),
                dismissButton = i18n.tr(s[24]),
                onDismissAction = LeftoverDeleteCancelLambda(
                    application,
                    confirmDeleteState
                )
            )
        }

        // Can be shown at the same time as the per-application dialog, because the two states are
        // checked independently.
        if (confirmDeleteAllState.value) {
            Dialog(
                text = i18n.tr(s[9]),
                primaryButton = i18n.tr(s[13]),
                onPrimaryAction = LeftoverDeleteAllLambda(
                    statisticsManager,
                    leftoverIDEDirectoryInfos,
                    diskUsageManager,
                    confirmDeleteAllState
                ),
                title = i18n.tr(s[18]),
                dismissButton = i18n.tr(s[8]),
                onDismissAction = remember(confirmDeleteAllState) {
                    LeftoverDeleteAllCancelLambda(confirmDeleteAllState)
                }
            )
        }

        // Applications are drawn in list order. An application is skipped entirely if it has no
        // directories or no combined info entry.
        Column(Modifier.fillMaxWidth()) {
            applications.forEachIndexed { index, application ->
                val directories = groupedDirectoryInfos[application]?.takeIf { it.isNotEmpty() } ?: return@forEachIndexed
                val combinedInfo = combinedInfos[application] ?: return@forEachIndexed

                // The spacer depends on the list index rather than on the rows actually drawn. If
                // the first application is skipped, the first visible one still gets a gap above
                // it.
                if (index > 0) {
                    Spacer(Modifier.height(2.unit))
                }

                Row(Modifier.fillMaxWidth()) {
                    // The weighted left side takes the remaining width, and baseline alignment
                    // lines up the name column with the delete button on the right.
                    Row(Modifier.weight(1f).alignByBaseline()) {
                        Column {
                            Text(
                                text = application.fullName,
                                style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                            )
                            Spacer(Modifier.height(0.75.unit))

                            Row {
                                SecondaryText(
                                    text = humanFileSize(combinedInfo.size, 1),
                                    style = MaterialTheme.typography.body2
                                )
                                // Instant.EPOCH is treated as meaning no known modification time,
                                // so the relative-time label and its spacer are left out.
                                if (combinedInfo.lastModified != Instant.EPOCH) {
                                    Spacer(Modifier.width(1.unit))
                                    SecondaryText(
                                        text = i18n.tra(
                                            s[16],
                                            s[30] to humanizedRelativeTime(
                                                combinedInfo.lastModified.toEpochMilli()
                                            )
                                        ),
                                        style = MaterialTheme.typography.body2
                                    )
                                }
                            }
                        }
                    }

                    // Clicking creates a LogDeleteConfirmed for this application and
                    // confirmDeleteState, which is the state that makes the per-application dialog
                    // appear.
                    Row(Modifier.padding(start = 0.5.unit).alignByBaseline()) {
                        Button(
                            text = i18n.tr(s[3]),
                            onClick = LogDeleteConfirmed(application, confirmDeleteState),
                            secondary = true
                        )
                    }
                }

                // Each directory of the application gets its own row, with a tooltip that names
                // the platform file manager reported by osIntegrationManager.
                directories.forEach { directoryInfo ->
                    Spacer(Modifier.height(0.75.unit))

                    Row(Modifier.fillMaxWidth()) {
                        TooltipArea(
                            tooltipText = i18n.tra(
                                s[7],
                                s[28] to osIntegrationManager.fileManagerName
                            )
                        ) {
                            FileManagerTooltipContent(directoryInfo, statisticsManager, localScope, osIntegrationManager)
                        }
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Filled once when the companion is initialised. Every s[n] lookup in invoke reads from
         * this array.
         */
        private val s: Array<String> = decodeStrings()

        // Reads length-prefixed chunks from two encoded blocks; the first block uses key 6, the second key 17.
        private fun decodeStrings(): Array<String> {
            // Thirty-three slots prefilled with empty strings. Slots the loop never reaches keep
            // that value, which makes the unchecked cast at the end hold.
            val strings = Array<String?>(33) { "" }
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 4
            var index = -1
            var key = 6
            var secondBlock = false
            while (length > 0) {
                // index points at a length character, or sits at -1 before the first chunk.
                // Incrementing it moves to the chunk's first character.
                index++
                strings[count++] = decode(key, toChars(data.substring(index, index + chunkLength)))
                index += chunkLength
                if (index < length) {
                    // The character right after a chunk gives the next chunk's length by its code.
                    // For example, a code of 5 means the next five characters form the next
                    // string.
                    chunkLength = data[index].code
                    continue
                }
                // When the second block is used up, the loop ends. After the first block, the
                // state is reset for the second block with a new key and starting chunk length.
                if (secondBlock) {
                    break
                }
                data = ""
                length = data.length
                chunkLength = 17
                index = -1
                key = 17
                secondBlock = true
            }
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            // Single-character chunks get an extra XOR with 0x3c before the shared decode step.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven positions and is combined with the key. For
                // example, with key 6, position 8 uses mask 2, so that character is XORed with 6
                // xor 2 = 4.
                val mask = when (i % 7) {
                    0 -> 124
                    1 -> 2
                    2 -> 15
                    3 -> 6
                    4 -> 12
                    5 -> 68
                    else -> 60
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one String instance from the JVM pool.
            return String(chars).intern()
        }
    }
}
