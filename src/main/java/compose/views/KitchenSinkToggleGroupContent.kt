package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.datamodel.Theme

import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

object KitchenSinkToggleGroupContent {

    @Composable
    fun RowScope.invoke() {
        var theme by remember { mutableStateOf(Theme.Light) }
        ToggleButtonGroup(
            theme,
            listOf(
                ToggleButtonItem(Theme.Light, strings[3]),
                ToggleButtonItem(Theme.System, strings[0]),
                ToggleButtonItem(Theme.Dark, strings[1])
            ),
            onChange = { theme = it }
        )
    }

    private val strings: Array<String> = Array(6) { "" } // the table's data is absent from this source: its entries stay empty

}
