/*
 * Fills a settings UI usage event as an OPEN action with the given generator and tab, and
 * onUiSettingsEvent passes such a filler to the statistics logger.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UITab
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import com.jetbrains.toolbox.manager.StatisticsManager

internal class UiSettingsEvent(
    private val eventGenerator: UIGenerator,
    private val newTabIndex: Int
) :
        (UISettings) -> Unit {

    override fun invoke(uiSettingsFusEvent: UISettings) {
        uiSettingsFusEvent.action = UIAction.OPEN
        uiSettingsFusEvent.generator = eventGenerator
        // Only 0 maps to SETTINGS; any other value, including negatives, gives ABOUT.
        uiSettingsFusEvent.tab = if (newTabIndex == 0) UITab.SETTINGS else UITab.ABOUT
    }
}

/** Records a usage event of the settings screen that [event] fills in. */
internal fun StatisticsManager.onUiSettingsEvent(event: (UISettings) -> Unit) = logger.logVararg(UI.selfSettings, event)
