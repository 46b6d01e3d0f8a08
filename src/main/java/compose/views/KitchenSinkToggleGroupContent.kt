package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import kotlinx.coroutines.flow.update

object KitchenSinkToggleGroupContent {

    @Composable
    fun RowScope.invoke() {
        val settingsManager = LocalSettingsManager.current
        val theme = settingsManager.settings.collectAsState().value.ui.theme
        ToggleButtonGroup(
            theme,
            listOf(
                ToggleButtonItem(Theme.Light, strings[3]),
                ToggleButtonItem(Theme.System, strings[0]),
                ToggleButtonItem(Theme.Dark, strings[1])
            ),
            onChange = { theme -> settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = theme)) } }
        )
    }

    private val strings: Array<String> = Array(6) { "" } // the table's data is absent from this source: its entries stay empty

}
