/*
 * Shows a row with a loader, the current action title and, while the action can still be canceled,
 * a fading cancel link. The progress state is collected as Compose state, so the title and
 * visibility update when it changes. A file-level guard array with a setter and getter is shared
 * with InstallProgressContent, which sets it on first composition.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.Loader
import compose.components.decorations.FadeInOut

import jewel.unit

// Shared marker array, set once the cancel content has been composed.
private var guardArray: Array<String?>? = null

/**
 * Replaces the guard outright; passing null clears it, so the next composition of the cancel
 * content sets a new one.
 */
fun updateGuard(values: Array<String?>?) {
  guardArray = values
}

fun currentGuard(): Array<String?>? = guardArray

@Composable
fun InstallProgress(progress: ActionProgress) {
  // Collecting as Compose state makes each change to the progress state recompose this row.
  val progressState = progress.state.collectAsState()
  val i18n = LocalI18n.current
  Row(
    modifier = Modifier.heightIn(3.unit),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Loader {
      Text(progressState.value.title)
      // The link shows only while the action is cancelable and not yet canceled; the canceled flag
      // is read from progress.state directly rather than from the collected value.
      FadeInOut(visible = progressState.value.isCancelable && !progress.state.value.isCanceled) {
        // A new content object is built on each recomposition, and with puts it in scope so its
        // extension invoke can run.
        with(InstallProgressContent(i18n, progress)) {
          invoke()
        }
      }
    }
  }
}
