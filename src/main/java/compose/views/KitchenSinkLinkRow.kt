package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link
import navigation.Screen
import navigation.LocalNavigator

internal val KitchenSinkLinkRow by lazy {
    val strings = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    val rowScope: @Composable RowScope.() -> Unit = {
        val navigator = LocalNavigator.current
        Link(
            text = strings[1],
            onClick = { navigator.navigate(Screen.EndUserAgreement) }
        )
    }

    rowScope
}
