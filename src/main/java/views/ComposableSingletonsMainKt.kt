/*
 * Holds a composable lambda that draws the Services tab title in the given text style, followed by
 * the services callout.
 */
package views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import com.jetbrains.toolbox.Tab
import compose.components.ServicesCallout
import navigation.getTitle

internal object ComposableSingletonsMainKt {
  val servicesTabTitle: @Composable (TextStyle) -> Unit = { style ->
        Text(Tab.Services.getTitle(), style = style)
        ServicesCallout()
    }
}
