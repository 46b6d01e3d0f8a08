/*
 * Renders the overview screen of one service, looked up by serviceId, with a primary button, an
 * HTML description and a list of links. For services that require login, the button opens a
 * sign-in dialog whose login and sign-up callbacks log statistics events and whose close callback
 * cancels the pending login. Other services get a button that connects the service in a coroutine
 * tied to the composition. Link clicks are logged through OpenWebsiteServiceAction. The dialog's
 * visibility is remembered local state, so it resets when the screen leaves composition.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.i18n.tra

import components.layout.View
import components.layout.ViewDelimiter

import compose.components.SignInToSpaceDialog
import compose.components.ToolLink
import compose.components.ToolLinksList
import compose.jewel.SimpleHtmlView

import jewel.Button

import kotlinx.coroutines.launch

// Translation keys and placeholder names of the sign-in button
private val strings = decodeStrings("", 40, 94, 0x50, intArrayOf(55, 80, 78, 110, 110, 100, 80)) +
    decodeStrings("", 37, 113, 0x50, intArrayOf(55, 80, 78, 110, 110, 100, 80))

// Translation key of the connect button
private val stringsTwo = decodeStrings("", 16, 51, 0x32, intArrayOf(48, 41, 19, 91, 38, 118, 50))

@Composable
fun ServiceOverview(serviceId: String) {
    val statisticsManager = LocalStatisticsManager.current
    val serviceManager = LocalServiceManager.current

    val provider = LocalAccountManager.current.space

    val i18n = LocalI18n.current
    val localScope = rememberCoroutineScope()
    val osIntegrationManager = LocalOsIntegration.current

    // Set true only by the sign-in button and set false only by the dialog's onClose.
    var connectSpaceDialogState by remember { mutableStateOf(false) }

    // Throws NullPointerException if the service manager does not know serviceId.
    val service = serviceManager.getService(serviceId)!!
    // Collecting the instances as state makes the screen recompose when they appear or disappear,
    // which switches the button label between its two translations.
    val hasInstances = service.serviceInstances.collectAsState().value.isNotEmpty()

    View(
        primaryAction = if (service.requiresLogin) ({
            Button(
                when {
                    // Each branch uses its own translation key and placeholder name, and both
                    // substitute the service's display name.
                    hasInstances -> i18n.tra(
                        strings[0],
                        strings[4] to service.info.value.name
                    )
                    else -> i18n.tra(
                        strings[2],
                        strings[1] to service.info.value.name
                    )
                },
                primary = true,
                onClick = {
                    connectSpaceDialogState = true
                }
            )
        }) else ({
            Button(
                i18n.tr(stringsTwo[1]),
                primary = true,
                onClick = {
                    localScope.launch {
                        // The scope comes from rememberCoroutineScope, so a connect still running
                        // is cancelled when the screen leaves composition.
                        serviceManager.connect(
                            serviceId,
                            DataloreServiceConfig(osIntegrationManager)
                        )
                    }
                }
            )
        }),
        scrollableContent = {
            SimpleHtmlView(
                service.info.value.productOverview.htmlDescription.l10nMaybe(
                    service.info.value.productOverview.htmlDescriptionTranslated)
            )

            ViewDelimiter()

            ToolLinksList {
                // map is used only to emit one ToolLink per additional link; each link's name and
                // address pass through l10nMaybe with their translated variants.
                service.info.value.productOverview.additionalLinks.map { additionalLink ->
                    ToolLink(
                        ApplicationManagerModelAdditionalLink(
                            type = additionalLink.type,
                            name = additionalLink.name.l10nMaybe(additionalLink.nameTranslated),
                            link = additionalLink.link.l10nMaybe(additionalLink.linkTranslated)
                        ), onClick = {
                            statisticsManager.logger.logVararg(
                                Fus.Counters.UI.servicesOpenWebsite,
                                OpenWebsiteServiceAction(service, additionalLink)
                            )
                        }
                    )
                }
            }
        }
    )

    if (connectSpaceDialogState) {
        // Login and sign-up receive the generator that triggered them. Closing both hides the
        // dialog and cancels the login in progress on the account manager's space provider.
        SignInToSpaceDialog(
            onLogin = {
                statisticsManager.logger.logVararg(
                    Fus.Counters.UI.servicesActions,
                    LoginServiceAction(it)
                )
            },
            onSignUp = {
                statisticsManager.logger.logVararg(
                    Fus.Counters.UI.servicesActions,
                    RegisterServiceAction(it)
                )
            },
            onClose = {
                connectSpaceDialogState = false
                provider.cancelLogin()
            }
        )
    }
}
