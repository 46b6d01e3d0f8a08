/*
 * Stacks two AnimatedVisibility children in one Box, driven by opposite values of updateRunning.
 * At rest exactly one is visible, and a change animates one out while the other animates in over
 * it.
 */
package views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import org.xnap.commons.i18n.I18n

// The self-update link, or the loader while the update runs
@Composable
fun ThemedUpdateInner(i18n: I18n, selfUpdates: UpdateInfo, onClick: () -> Unit) {
    Box {
        AnimatedVisibility(selfUpdates.updateRunning) { UpdatingLoader(i18n)(this) }
        AnimatedVisibility(!selfUpdates.updateRunning) { SelfUpdateLink(i18n, selfUpdates, onClick)() }
    }
}
