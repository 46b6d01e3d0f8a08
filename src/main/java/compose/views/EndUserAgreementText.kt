package compose.views

import androidx.compose.runtime.Composable
import compose.components.EuaText

/**
 * Singleton: EndUserAgreement Composable Helper #1
 */
internal object EndUserAgreementSingleton1 {
    @Composable
    operator fun invoke() {
        EuaText()
    }
}
