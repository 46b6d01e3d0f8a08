/*
 * Shows a version's release notes by passing their HTML to the simple HTML viewer.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.SimpleHtmlView

/** What a version brings, shown from its HTML. */
@Composable
fun WhatsNew(whatsNew: com.jetbrains.toolbox.datamodel.WhatsNew) {
    SimpleHtmlView(whatsNew.html)
}
