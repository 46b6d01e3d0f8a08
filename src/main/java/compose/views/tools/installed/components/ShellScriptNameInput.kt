/*
 * Shows the field for an installed tool's shell-script name, or only a translated message when
 * scripts are off for this row. The owner builds the class with its inputs and calls invoke inside
 * a row. Each edit goes straight to setShellScript, which saves it in the tool's channel settings.
 * While the app-wide setting is on, an empty stored name is shown as the default name, so the
 * shown value can differ from what is stored.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

@Suppress("FunctionName", "ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class ShellScriptNameInput(
    private val shellScriptEnabled: Boolean,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val applicationManager: ApplicationManager
) {
    @Composable
    fun invoke(scope: RowScope) {
        if (shellScriptEnabled) {
            // orEmpty turns both a missing settings object and a null script into "", and the
            // check below treats "" as not set.
            val shellScript = tool.settings?.shellScript.orEmpty()
            // The tool's own default name wins, and the translated text is used only when the tool
            // has none. The same value also serves as the placeholder.
            val defaultShellScriptName =
                tool.settingsModel.shellScripts?.shellScriptDefaultName ?: i18n.tr(strings[5])
            // Falls back to the default name when no script is set and shell scripts are enabled
            val currentShellScript =
                if (shellScript.isEmpty() && settingsState.value.shellScripts.enabled) {
                    defaultShellScriptName
                } else shellScript
            // With no stored script and the app-wide setting off, the value is "", so the
            // placeholder shows the default name instead.
            Input(
                value = currentShellScript,
                onValueChange = { tool.setShellScript(applicationManager, it) },
                label = i18n.tr(strings[3]),
                placeholder = defaultShellScriptName
            )
        } else {
            // shellScriptEnabled is fixed when the class is built, so this branch changes only
            // when a new instance is made.
            Text(
                text = i18n.tr(strings[0])
            )
        }
    }

    companion object {
        private val strings = arrayOf(
            "ChTpqCvylrivtGveqYqtRXnbqNvqiLryAyuqD0MOLx1nirhP4KbgaJxNe7efToWEl7qKp8kYVY49QJjpDY2aqPneaBb+zwA9BogW3RjYlySZWZA=",
            "qeabZK36BfLtFWrx/Fi3bFmN0Ie5Y16pS+TFjTCXMH4xDuH/",
            "IY56IxO+yCKE36X1L4yZ7mDHK9ae+SicQiWwgjnxbyw=",
            "JX52XiQp8Fng69kw+iIg5SOmqNo04sSkg+KO1kRPeE6HXnbS",
            "q/LR0JP5bbQI+Qu5KkSRQ3Nx8g3njkqy78NT2u1BqT0=",
            "p30GZlOLUGVL0kHypVbIWL5RgxuiEDOb"
        )
    }
}
