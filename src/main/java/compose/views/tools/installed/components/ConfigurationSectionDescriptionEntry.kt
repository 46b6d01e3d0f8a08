/*
 * Wraps a form description entry in a callable class: it keeps the translation, OS integration and
 * tool objects from construction, and each call inside a column places an entry whose content is
 * built from all three.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class ConfigurationSectionDescriptionEntry(
  private val i18n: I18n,
  private val osIntegration: OSIntegrationManager,
  private val tool: ApplicationManagerModelLocalEntryModel,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) = with(scope) {
    DescriptionEntry(content = DescriptionEntryContent(i18n, osIntegration, tool))
  }
}
