/*
 * Offers an organization's machine configuration, showing its server URL as the title.
 */
package compose.views

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import navigation.LocalNavigator

/**
 * A configuration that an organization offers this machine: accepting it makes it the machine's configuration;
 * either answer leaves the screen.
 */
@Composable
fun ProposeEnterpriseConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    ProposalView(i18n.tr("Accept"), i18n.tr("Decline"), {
        // The configuration is applied before navigating back; decline only navigates back, and
        // nothing is applied.
        enterpriseConfigManager.applyConfig(suggestion)
        navigator.back()
    }, { navigator.back() }) {
        Text(suggestion.serverUrl, style = MaterialTheme.typography.h6)
    }
}
