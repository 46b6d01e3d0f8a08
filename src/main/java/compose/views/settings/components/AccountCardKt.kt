/*
 * Builds the account part of the settings from three flows of the JetBrains account provider:
 * accounts, authenticating and busy. AccountCard folds them into one AccountCardState and animates
 * between the loader, the sign-in in progress, the signed-in card and the anonymous card, then
 * adds the troubleshooting and organization cards below. A remembered troubleshooting flag is
 * shared by the authenticating content, the cancel callback and the troubleshooting card. The
 * troubleshooting card measures its copy-link text and hands color, cursor, enablement and layout
 * state to pointer handlers that update them.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import components.CopyToClipboard
import compose.components.Link
import compose.components.Loader
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import compose.jewel.cursor
import jewel.unit
import org.xnap.commons.i18n.I18n
import unnamed.LINK_HOVER_COLOR

/** What the account card shows. */
private enum class AccountCardState { Busy, Authenticating, SignedIn, Anonymous }

/**
 * The account card of the settings: the anonymous card (log in, register), the card of a sign-in in progress
 * (troubleshoot, cancel) or the active account's card (the other accounts, add one, log out); then the
 * organization this machine belongs to (leave it). [loginCanceledState] is set when the user cancels a sign-in;
 * [modifier] is the signed-in card's.
 */
@Composable
fun AccountCard(loginCanceledState: MutableState<Boolean>, modifier: Modifier = Modifier) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val jba = LocalAccountManager.current.jba
    val accounts by jba.accounts.collectAsState()
    val authenticating by jba.authenticating.collectAsState()
    val busy by jba.busy.collectAsState()
    val troubleshootingState = remember { mutableStateOf(false) }
    // Remembered per loginCanceledState, so recompositions pass the same lambda and a new one is
    // made only when the caller supplies another state. Cancelling also hides troubleshooting.
    val onLoginCancel: () -> Unit = remember(loginCanceledState) {
        {
            loginCanceledState.value = true
            setTroubleshooting(troubleshootingState, false)
        }
    }
    // The order of the branches sets precedence. For example, busy=true with two accounts still
    // shows the loader, and busy=false, authenticating=false with an empty list shows the
    // anonymous card.
    val state = when {
        busy -> AccountCardState.Busy
        authenticating -> AccountCardState.Authenticating
        accounts.isEmpty() -> AccountCardState.Anonymous
        else -> AccountCardState.SignedIn
    }
    Column {
        // The animation targets the enum, so it runs only when the category changes. A new active
        // account inside SignedIn just recomposes the content.
        AnimatedContent(state) { shown ->
            when (shown) {
                AccountCardState.Busy -> `ComposableSingletons$AccountCardKt`.loader(this)
                AccountCardState.Authenticating -> AuthenticatingContent(troubleshootingState, onLoginCancel)(this)
                // The first account is taken as the active one. The list cannot be empty here,
                // because an empty list already chose Anonymous.
                AccountCardState.SignedIn -> with(
                    AccountCardContent(accounts.firstOrNull(), modifier.testTag(AccountCardTestTags.account), i18n, jba, statisticsManager, accounts)
                ) { invoke() }
                AccountCardState.Anonymous -> `ComposableSingletons$AccountCardKt`.anonymousCard(this)
            }
        }
        // Needs both flags. The card therefore disappears as soon as authenticating ends, even if
        // the troubleshooting flag is still true.
        if (authenticating && troubleshootingState.value) TroubleshootingCard(jba, troubleshootingState)
        // Composed in every state. It draws nothing when the machine has no enterprise
        // configuration.
        OrganizationCard()
    }
}

/** Test tags of the account card's parts. */
object AccountCardTestTags {
    /**
     * These values go to testTag on each card, so UI tests can find a card by what it shows.
     */
    const val anonymous = "accountCard.anonymous"
    const val authenticating = "accountCard.authenticating"
    const val account = "accountCard.account"
    const val organization = "accountCard.organization"
}

/** The card for nobody signed in: the log-in and register links. */
@Composable
internal fun AnonymousCard() {
    val i18n = LocalI18n.current
    val jba = LocalAccountManager.current.jba
    val statisticsManager = LocalStatisticsManager.current
    Card(i18n.tr("Not logged in"), modifier = Modifier.testTag(AccountCardTestTags.anonymous)) {
        Row { AnonymousCardRowContent(i18n, jba, statisticsManager)(this) }
    }
}

/** The card of a sign-in that waits for the browser: the troubleshoot and cancel links. */
@Composable
internal fun AuthenticatingCard(troubleshootingClicked: () -> Unit, cancelAuth: () -> Unit) {
    val i18n = LocalI18n.current
    val jba = LocalAccountManager.current.jba
    val statisticsManager = LocalStatisticsManager.current
    Card(
        "",
        modifier = Modifier.testTag(AccountCardTestTags.authenticating),
        titleContent = { Loader(i18n.tr("Logging in…")) },
    ) {
        Row { AuthenticatingCardContent(i18n, statisticsManager, troubleshootingClicked, jba, cancelAuth)(this) }
    }
}

/** Shows or hides the troubleshooting card of a sign-in. */
internal fun setTroubleshooting(troubleshootingState: MutableState<Boolean>, troubleshooting: Boolean) {
    troubleshootingState.value = troubleshooting
}

/** The tag of the part of a troubleshooting text that copies the login link. */
private const val COPY_LINK_TAG = "copy"

/** Whether [offset] in the laid-out [text] is over its part that copies the login link. */
internal fun copyButtonHovered(layout: TextLayoutResult, text: AnnotatedString, offset: Offset): Boolean {
    // getOffsetForPosition maps the pointer point to the nearest character index. The annotation
    // query over that single index is non-empty only when that character lies inside a
    // COPY_LINK_TAG range.
    val position = layout.getOffsetForPosition(offset)
    return text.getStringAnnotations(COPY_LINK_TAG, position, position).isNotEmpty()
}

/** Help for a sign-in whose login page did not show: a new login link to copy, and the close link. */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalTextApi::class)
@Composable
private fun TroubleshootingCard(jba: JetBrainsAccountProvider, troubleshootingState: MutableState<Boolean>) {
    val i18n = LocalI18n.current
    val linkColor = MaterialTheme.colors.secondary
    val linkHoverColor = LINK_HOVER_COLOR.current
    val helpText = AnnotatedString(i18n.tr("If the browser did not show the login page, open the login link in a browser yourself."))
    val copyText = buildAnnotatedString {
        // The whole copy text sits inside the COPY_LINK_TAG annotation, so copyButtonHovered
        // reports true anywhere over it.
        pushStringAnnotation(COPY_LINK_TAG, "")
        append(i18n.tr("Copy the login link"))
        pop()
    }
    // These three states are handed to the pointer and tap handlers below, which change them on
    // hover. Text color, cursor and the CopyToClipboard flag all read from them.
    val color = remember { mutableStateOf(linkColor) }
    val cursor = remember { mutableStateOf(PointerIcon.Default) }
    val copyEnabled = remember { mutableStateOf(false) }
    val textMeasurer = rememberTextMeasurer()
    // Seeded by measuring the text with the text measurer, so hover and tap checks have a layout
    // before the Text draws. onTextLayout then replaces it with the drawn layout.
    val copyLayout = remember(copyText) { mutableStateOf(textMeasurer.measure(copyText)) }
    Card(
        i18n.tr("Troubleshooting"),
        actions = { Link(i18n.tr("Close"), TroubleshootingClose(troubleshootingState), style = MaterialTheme.typography.body2) },
    ) {
        Row {
            // The row content gets freshly remembered states of its own, not the ones above, so
            // its hover and layout state stay apart from the copy link's.
            TroubleshootingCardRowContent(
                remember { mutableStateOf(false) }, helpText, remember { mutableStateOf<TextLayoutResult?>(null) },
                remember { mutableStateOf(linkColor) }, linkHoverColor, remember { mutableStateOf(PointerIcon.Default) }, linkColor, jba
            )(this)
        }
        CopyToClipboard(copyEnabled.value) {
            Text(
                copyText,
                Modifier.cursor(cursor.value)
                    .pointerMoveFilter(
                        onMove = TroubleshootingCardPointerMove(copyText, linkHoverColor, linkColor, copyLayout, color, cursor, copyEnabled),
                        onExit = TroubleshootingCardPointerExit(cursor),
                    )
                    .pointerInput(copyText) { detectTapGestures(onTap = TroubleshootingCardCopyClick(copyText, jba, this@CopyToClipboard, copyLayout)) },
                color = color.value,
                onTextLayout = { copyLayout.value = it },
            )
        }
    }
}

/** The organization this machine belongs to, with the account signed in at its server, and the link that leaves it. */
@Composable
private fun OrganizationCard() {
    val i18n = LocalI18n.current
    // Returns early, drawing nothing, when the machine config flow holds null. The card needs
    // config.serverUrl.
    val config = LocalEnterpriseConfigManager.current.machineConfig.collectAsState().value ?: return
    // Only the first enterprise account is shown. With none, the card body stays empty and the
    // leave dialog receives null.
    val member = LocalAccountManager.current.enterprise.accounts.collectAsState().value.firstOrNull()
    // Set by the leave link and cleared by the dialog's dismiss callback, so the dialog stays up
    // until it closes itself.
    var leaving by remember { mutableStateOf(false) }
    Card(
        i18n.tr("Organization"),
        config.serverUrl,
        Modifier.testTag(AccountCardTestTags.organization),
        actions = { Link(i18n.tr("Leave organization"), { leaving = true }, style = MaterialTheme.typography.body2) },
    ) {
        member?.let { SecondaryText(it.email) }
    }
    if (leaving) LeavingEnterpriseDialog(member) { leaving = false }
}

/** The signed-in card's title: the account's avatar and name. */
internal fun AccountCardTitleContent(fullName: String, email: String): @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // AvatarContent returns a composable that is invoked directly.
        AvatarContent(fullName, email)()
        Spacer(Modifier.width(1.unit))
        Text(fullName, style = MaterialTheme.typography.h6)
    }
}

/** The signed-in card's subtitle: the account's e-mail and the log-out button. */
internal fun AccountCardSubtitleContent(
    i18n: I18n,
    jba: JetBrainsAccountProvider,
    statisticsManager: StatisticsManager,
    activeAccount: JetBrainsAccount,
): @Composable () -> Unit = {
    SecondaryText(activeAccount.email)
    Row { LogoutRowContent(i18n, jba, statisticsManager, activeAccount)(this) }
}
