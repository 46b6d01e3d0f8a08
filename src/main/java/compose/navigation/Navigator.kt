/*
 * Declares the navigation contract for moving between screens and tabs, with the current and
 * previous screens exposed as state flows; navigation calls default to no forcing and record the
 * mouse as the UI generator.
 */
package compose.navigation

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.FusEnums

import kotlinx.coroutines.flow.StateFlow

import navigation.Screen

interface Navigator {
  fun navigate(
    screen: Screen,
    force: Boolean = false,
    generator: FusEnums.UIGenerator = FusEnums.UIGenerator.MOUSE,
  )
  fun back(force: Boolean = false,  generator: FusEnums.UIGenerator = FusEnums.UIGenerator.MOUSE)
  fun changeTab(tab: Tab)
  val current: StateFlow<Screen>
  val previousScreen: StateFlow<Screen?>
  val mainPageTab: Tab

  /** Opens the developers' page: the widget gallery. */
  fun openInternalPage() = navigate(Screen.KitchenSink)
}
