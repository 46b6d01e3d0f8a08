/*
 * A full-width input bound to a certificate path that reports every edit through
 * onCertPathChanged.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jewel.Input

/** The path of a certificate file that connections through the proxy trust besides the system's ones. */
@Composable
internal fun CustomCertificateSection(
    customCertPath: String,
    onCertPathChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clearing sends an empty string through the same callback, so callers get every change in one
    // place.
    Input(
        customCertPath,
        onValueChange = onCertPathChanged,
        modifier = modifier.fillMaxWidth(),
        onClear = { onCertPathChanged("") },
    )
}
