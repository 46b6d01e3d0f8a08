/*
 * An action that opens a load-file dialog and puts the chosen file's text into a Compose state.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import java.awt.FileDialog
import java.awt.Frame

/** Asks for an HTML file and puts its text into [html], to try how a "what's new" text renders. */
internal class TestWhatsNewClick(
    @Suppress("unused") private val osIntegration: OSIntegrationManager,
    private val html: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val dialog = FileDialog(null as Frame?, "", FileDialog.LOAD)
        dialog.isVisible = true
        // When the dialog closes without a choice, files is empty and the function returns,
        // leaving html as it was.
        html.value = dialog.files.firstOrNull()?.readText() ?: return
    }
}
