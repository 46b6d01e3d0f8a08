/*
 * Renders EuaText through a callable object.
 */
package compose.views

import androidx.compose.runtime.Composable
import compose.components.EuaText

internal object EndUserAgreementText {
    @Composable
    operator fun invoke() {
        EuaText()
    }
}
