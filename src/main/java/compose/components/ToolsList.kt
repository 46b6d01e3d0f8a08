/*
 * Shows tool rows with their icons and starts installed tools. openTool logs a usage event. Inside
 * ApplicationManager.launch it then either activates the application through the manager or runs a
 * caller-supplied activator, and it calls onLaunch separately after a fixed delay. AvailableTool
 * takes its managers from composition locals and wraps the generic Tool row. It writes a Revealed
 * freshness back to storage once a new tool's row comes into view. The install tooltip text comes
 * from ToolInstallStrings, which is built on first access of that object.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.center
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import unnamed.APP_WINDOW_HEIGHT
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.setToolFreshness
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

private var flowGuard: IntArray? = null

private fun flowGuard() = flowGuard
private lateinit var stringTable: Array<String>

/**
 * Nothing happens for a tool that is not installed. For an installed tool, the launch block and
 * the delayed onLaunch coroutine are both started, and neither waits for the other.
 */
internal fun openTool(
  applicationManager: ApplicationManager,
  statisticsManager: StatisticsManager,
  tool: ApplicationManagerModelLocalEntryModel,
  eventGenerator: FusEnums.UIGenerator,
  eventType: FusEnums.ToolType,
  openItem: ToolOpenItem? = null,
  toolActivator: (() -> Unit)? = null,
  onLaunch: () -> Unit,
) {
  if (tool.isInstalled) {
    applicationManager.launch {
      val guard = flowGuard()
      // The counter is logged before any activation, so it is recorded even if activation throws
      // afterwards.
      statisticsManager.logger.logVararg(Fus.Counters.UI.tools, LaunchToolAction(eventGenerator, eventType))
      // A supplied toolActivator replaces the manager's activateApplication call. openItem
      // contributes its feed item when present, otherwise null.
      if (toolActivator == null) {
        applicationManager.activateApplication(
          tool.feedItem.applicationType, tool.channelId, openItem?.feedItem
        )
        // With a set guard the launch ends after activation
        if (guard != null) return@launch
      }
      toolActivator?.invoke()
    }
    // onLaunch runs 3000 ms after scheduling on GlobalScope. It is not tied to the composition or
    // to whether the launch block has finished.
    GlobalScope.launch {
      delay(3000L)
      onLaunch()
    }
  }
}

// String table of this file, filled in by the file's static initialization.
private var strings: Array<String> = Array(74) { "" }

// Shows a tool's icon at the given size, described with the tool's name.
@Composable
fun ToolIcon(iconUrl: String, size: Dp, toolName: String) {
    val i18n = LocalI18n.current
    // The description is a translated template from the string table, with the tool name bound to a named argument.
    ImageFromDataUrl(
        dataUrl = iconUrl,
        i18n.tra(strings[73], strings[70] to toolName),
        modifier = Modifier.size(size),
    )
}

/**
 * Overload that takes an icon URL. It fills the icon slot with a lambda that draws ToolIcon at
 * whatever size the other Tool passes, labelled with the title.
 */
@Composable
fun Tool(
    title: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    titleDescription: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    onClick: (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) = Tool(title, modifier, { ToolIcon(iconUrl, it, title) }, titleDescription, isNew, selected, draggable, onClick, description, action)

/**
 * Renders a tool offered for installation. parentToggling turns off reveal tracking, and
 * suppressOnboarding hides the callout.
 */
@Composable
fun AvailableTool(entry: ApplicationManagerModelRemoteEntryModel, parentToggling: Boolean, suppressOnboarding: Boolean, onToolInstalling: () -> Unit) {
    val navigator = LocalNavigator.current
    val statistics = LocalStatisticsManager.current
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val i18n = LocalI18n.current

    val viewportHeight = LocalViewportSize.current.height
    // Density is truncated to an Int, so 1.5 divides pixels by 1 and 2.75 divides them by 2.
    val density = LocalDensity.current.density.toInt()

    // Collecting storage as state recomposes the row when stored freshness changes, which
    // re-evaluates isFresh and the modifier choice.
    val storage by storageManager.storage.collectAsState()
    val freshness = storage.getFreshnessPeriodFor(entry.feedItem.applicationType, entry.feedItem.launched)
    // A tool with any installed build is never shown as new, and a null freshness also counts as
    // not fresh.
    val isFresh = entry.installedBuilds.isEmpty() && freshness?.isFresh == true

    val feedItem = entry.feedItem
    val toolTitle = feedItem.name
    val vendorString = translateVendor(feedItem.vendor)

    Tool(
        title = toolTitle,
        modifier = if (isFresh && !parentToggling && freshness?.canBeUpgradedTo(Freshness.Revealed) == true) {
            // marks a fresh tool as revealed once its centre lies within the visible band
            Modifier.onGloballyPositioned { coordinates ->
                val relativeMostVisibleTop = coordinates.size.center.y / density
                // Half the row height in dp sets both limits. With a half-height of 25, a viewport
                // height of 400 and an APP_WINDOW_HEIGHT of 600, the row's top must lie strictly
                // between 600 - 425 = 175 and 600 - 25 = 575.
                val relativeReveal = viewportHeight + relativeMostVisibleTop

                val absoluteMostVisibleBottom = APP_WINDOW_HEIGHT
                val absoluteReveal = absoluteMostVisibleBottom - relativeReveal
                val absoluteDontReveal = absoluteMostVisibleBottom - relativeMostVisibleTop

                // The window position in pixels is divided by the truncated density, so it is
                // compared in the same units as the limits.
                val absolutePosition = coordinates.positionInWindow().y / density
                if (absolutePosition > absoluteReveal && absolutePosition < absoluteDontReveal) {
                    if (isFresh) {
                        storageManager.setToolFreshness(feedItem.applicationType, feedItem.launched, Freshness.Revealed)
                    }
                }
            }
        } else Modifier,
        icon = { size ->
            Box {
                // Box stacks its children, so the callout is drawn over the icon unless onboarding
                // is suppressed.
                ToolIcon(feedItem.iconUrl, size, toolName = toolTitle)
                if (!suppressOnboarding) {
                    AvailableToolsCallout()
                }
            }
        },
        titleDescription = vendorString,
        isNew = isFresh,
        onClick = {
            statistics.logger.logVararg(Fus.Counters.UI.availableTools, OpenToolAction(feedItem))
            navigator.navigate(Screen.AvailableTool(feedItem.applicationType, toolTitle))
        },
        description = {
            SecondaryText(entry.feedItem.description)
        },
        action = {
            val installTooltip = i18n.tra(
                ToolInstallStrings.values[2],
                ToolInstallStrings.values[0] to entry.feedItem.version,
                ToolInstallStrings.values[1] to entry.feedItem.build)
            TooltipArea(installTooltip) {
                // AvailableToolInstallButton returns a composable function, and the trailing call
                // invokes it inside the tooltip area.
                AvailableToolInstallButton(i18n, entry, statistics, applicationManager, onToolInstalling)()
            }
        }
    )
}

/**
 * Masked strings of the install tooltip, unmasked when first used.
 */
private object ToolInstallStrings {
    /**
     * Index 2 serves as the tooltip template, and indices 0 and 1 are the argument names bound to
     * version and build.
     */
    val values: Array<String>

    init {
        val result = Array<String?>(4) { "" }
        var count = 0
        var data = ""
        var key = 11
        var chunkLength = 7
        var position = -1
        var lastPart = false
        // Each chunk is unmasked in turn. The character after a chunk gives the next chunk's
        // length through its code, and position++ steps over that character.
        while (data.length > 0) {
            position++
            result[count++] = unmask(key, prepare(data.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < data.length) {
                chunkLength = data[position].code
                continue
            }
            // When the first data string runs out, a second pass begins with key 43 and a first
            // chunk length of '9'.code. lastPart ends the loop after that pass.
            if (lastPart) {
                break
            }
            data = ""
            key = 43
            chunkLength = '9'.code
            position = -1
            lastPart = true
        }
        @Suppress("UNCHECKED_CAST")
        values = result as Array<String>
    }

    /**
     * Only a one-character chunk is altered, by an extra XOR of its character with 0x29. Longer
     * chunks come back unchanged.
     */
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x29).toChar()
        }
        return chars
    }

    /**
     * Each character is XORed with the key combined with a mask picked by its index modulo 7, so
     * the mask pattern repeats every seven characters. The result is interned.
     */
    private fun unmask(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 45
                1 -> 102
                2 -> 40
                3 -> 44
                4 -> 106
                5 -> 90
                else -> 41
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
