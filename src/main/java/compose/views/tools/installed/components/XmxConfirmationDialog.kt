/*
 * Shows a confirm dialog whenever the application manager's xmxConfirmation holds a request, and
 * nothing when it holds null. Both buttons set it back to null, which closes the dialog. Only Use
 * goes on to call setXmx with the requested item and size.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Dialog

/** Asks to confirm an Xmx above the tool's default, which the application manager sets on confirmation. */
@Composable
fun XmxConfirmationDialog() {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val request by applicationManager.xmxConfirmation.collectAsState()
    // The request is a pair of item id and size in MiB. Returning early leaves the dialog undrawn,
    // and it comes back as soon as a new request is set.
    val (itemId, xmx) = request ?: return
    Dialog(
        text = i18n.tr("{0} MiB is more than the default of the tool. Use it?", xmx),
        primaryButton = i18n.tr("Use"),
        onPrimaryAction = {
            applicationManager.xmxConfirmation.value = null
            applicationManager.setXmx(itemId, xmx)
        },
        dismissButton = i18n.tr("Cancel"),
        onDismissAction = { applicationManager.xmxConfirmation.value = null },
    )
}
