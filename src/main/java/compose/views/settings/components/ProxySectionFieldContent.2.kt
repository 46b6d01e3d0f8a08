package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import org.xnap.commons.i18n.I18n

/**
 * Content block for the proxy settings field within the settings form.
 */
internal class ProxySectionFieldContent(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Field(
            paddings = PaddingValues(
                defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                defaultFieldPaddings.calculateTopPadding() * 2,
                defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                defaultFieldPaddings.calculateBottomPadding()
            ),
            label = {
                ProxySectionLabel(i18n = i18n)
            },
        ) {
            ProxySectionRowContent(
                i18n = i18n,
                settings = settings,
                settingsManager = settingsManager,
                savedPassword = savedPassword,
            )(this)
        }
    }
}
