/*
 * Function object that logs a services-actions counter event, handing the logger a
 * LoginActionLambda built from the generator to fill the event.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal class LogLoginActionLambda(private val statisticsManager: StatisticsManager) : (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
        statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions, LoginActionLambda(generator))
    }
}
