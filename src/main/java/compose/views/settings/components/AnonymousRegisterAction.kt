/*
 * Records a REGISTER click from the anonymous account card in the usage statistics.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class AnonymousRegisterAction(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {
    /**
     * Only the statistic is logged here; nothing else happens in response to the click.
     */
    override fun invoke() {
        statisticsManager.logger.log(UI.jetBrainsAccount, UIAction.REGISTER, UIGenerator.MOUSE)
    }
}
