/*
 * Click handler for the troubleshooting text. It acts only when the click offset falls on the copy
 * button's region, judged against the latest text layout held in state. In that case it cancels
 * the current login, starts a new one with `true`, and copies the URL that call returns.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import components.CopyToClipboardScope

class TroubleshootingCardCopyClick(
	private val troubleshootText: AnnotatedString,
	private val jba: JetBrainsAccountProvider,
	private val copyScope: CopyToClipboardScope,
	private val layoutResultState: MutableState<TextLayoutResult>,
): (Offset) -> Unit {
	override fun invoke(offset: Offset) {
		if (copyButtonHovered(layoutResultState.value, troubleshootText, offset)) {
			jba.cancelLogin()
			// The URL copied is the one from this newly started login, not from the cancelled one.
			val loginUrl = jba.initiateLogin(true)
			copyScope.copy(loginUrl)
		}
	}
}
