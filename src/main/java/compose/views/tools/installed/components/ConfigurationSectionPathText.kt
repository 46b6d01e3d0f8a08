/*
 * Displays a tool's path as text in a row; the tool is fixed at construction and the text is drawn
 * on each invocation.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.COPY_BUTTON_SIZE

class ConfigurationSectionPathText(
  private val tool: ApplicationManagerModelLocalEntryModel,
) {
  @Composable
  operator fun invoke(scope: RowScope) = with(scope) {
    // Minimum height is the copy-button size, so the text is never shorter than that button.
    Text(
      text = tool.displayPath,
      modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
    )
  }
}
