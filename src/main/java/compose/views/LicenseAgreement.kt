/*
 * Asks the user to accept a tool's licence through ProposalView and sends the answer back to the
 * application manager. Both buttons call one answer lambda, so the report and the forced back
 * navigation always happen together. The title combines the catalogue name of the tool with its
 * build. The licence itself is rendered as simple HTML.
 */
package compose.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.jewel.SimpleHtmlView
import jewel.unit
import navigation.LocalNavigator

/**
 * The licence of a tool that the application manager is about to install or launch: accepting it lets that go
 * on, declining it stops it. Either answer leaves the screen.
 */
@Composable
fun LicenseAgreement(toolAndItem: ToolAndItem) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    // The answer is reported before leaving, so the application manager has it whichever screen
    // comes next.
    val answer = { accepted: Boolean ->
        applicationManager.answerLicenseAgreement(toolAndItem, accepted)
        navigator.back(force = true)
    }
    ProposalView(i18n.tr("Accept"), i18n.tr("Decline"), { answer(true) }, { answer(false) }) {
        // toolName uses the first remote catalogue entry with the same applicationType.
        Text("${toolName(toolAndItem.applicationType)} ${toolAndItem.build}", style = MaterialTheme.typography.h6)
        Spacer(Modifier.height(1.unit))
        SimpleHtmlView(toolAndItem.license)
    }
}

/** The catalogue's name of the tool of [applicationType], or the type where the catalogue has none. */
@Composable
internal fun toolName(applicationType: String): String =
    LocalApplicationManager.current.state.value.remote
        .firstOrNull { it.feedItem.applicationType == applicationType }?.feedItem?.name ?: applicationType
