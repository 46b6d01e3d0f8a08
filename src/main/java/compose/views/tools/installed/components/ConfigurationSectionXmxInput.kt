/*
 * Handles each edit of the Xmx input: the raw text goes into the input state, is checked, and when
 * valid is applied as the tool's new IntelliJ settings in a coroutine launched on the application
 * manager.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import kotlinx.coroutines.launch

class ConfigurationSectionXmxInput(
  private val intellijSettings: IntelliJModel,
  private val applicationManager: ApplicationManager,
  private val inputValueState: MutableState<String>,
  private val isValidXmxState: MutableState<Boolean>,
  private val tool: ApplicationManagerModelLocalEntryModel
) : (String) -> Unit {

  override fun invoke(input: String) = run {
    inputValueState.value = input
    val value = input.toLongOrNull()
    // Valid means a whole number no less than the normalized current default; text like "2g" fails
    // toLongOrNull, so it is marked invalid and nothing is saved.
    isValidXmxState.value = value != null && value >= normalizeXmx(intellijSettings.defaultXmx)
    if (isValidXmxState.value) {
      applicationManager.launch {
        applicationManager.applySettingsModel(
          applicationType = tool.feedItem.applicationType,
          channelId = tool.channelId,
          settings = tool.settingsModel.copy(
            intellij = intellijSettings.copy(
              defaultXmx = "${value}"
            )
          )
        )
      }
    }
  }
}
