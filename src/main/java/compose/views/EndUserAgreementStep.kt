/*
 * Lays out the agreement step from top to bottom: a header, a spacer, the scrolling text, another
 * spacer and the statistics checkbox.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import components.layout.ScrollableColumn
import compose.components.WizardHeader
import compose.components.WizardScope
import jewel.Checkbox

/** The agreement step: the agreement's text, scrolled, and the choice to send anonymous usage statistics. */
@Composable
internal fun EndUserAgreementStep(scope: WizardScope, allowStats: Boolean, onAllowStatsChange: (Boolean) -> Unit) {
    val i18n = LocalI18n.current
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        WizardHeader(i18n.tr("User agreement"))
        // The gap height is the wizard scope's withVerticalRatio of 16, converted to dp.
        Spacer(Modifier.height(scope.withVerticalRatio(16).dp))
        // weight(1f) gives the text all the height that the header, spacers and checkbox leave
        // free, so long text scrolls while the checkbox stays in view.
        ScrollableColumn(Modifier.weight(1f).fillMaxWidth()) {
            EndUserAgreementText()
        }
        Spacer(Modifier.height(scope.withVerticalRatio(16).dp))
        // The checkbox holds no state of its own: it shows allowStats and passes every change to
        // onAllowStatsChange.
        Checkbox(i18n.tr("Send anonymous usage statistics"), allowStats, onAllowStatsChange)
    }
}
