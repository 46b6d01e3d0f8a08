/*
 * Supplies the parts of an installed tool's location field: the label, the description lines, the
 * copy-path action and the path text. Each part delegates to a small component class or composable
 * and invokes it right away. The description takes its OS integration from LocalOsIntegration, not
 * from a parameter, while LocationActions receives one but builds the button from the model and
 * i18n alone.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

/** The label of the tool's install location. */
@Composable
fun LocationLabel(i18n: I18n) = LocationLabelEntry(i18n)()

/** The build installed in the location, and the link that creates or removes the tool's desktop shortcut. */
@Composable
fun ColumnScope.LocationDescription(model: ApplicationManagerModelLocalEntryModel, i18n: I18n) {
    DescriptionEntry(i18n.tr("Build {0}", model.feedItem.build))
    // Invoked with the column's scope, so its entries stack under the build line.
    ConfigurationSectionDescriptionEntry(i18n, LocalOsIntegration.current, model)(this)
}

/** The button that copies the location's path. */
@Composable
fun LocationActions(i18n: I18n, @Suppress("UNUSED_PARAMETER") os: OSIntegrationManager, model: ApplicationManagerModelLocalEntryModel) =
    CopyPathButton(model, i18n)()

/** The path of the folder where the tool is installed. */
@Composable
fun RowScope.LocationPath(model: ApplicationManagerModelLocalEntryModel) = ConfigurationSectionPathText(model)(this)
