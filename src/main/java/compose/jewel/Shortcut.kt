/*
 * Composables that bind a hotkey to an action through a shortcut subscription. BoxWithHotkey also
 * wraps content in a tooltip that shows the hotkey, and NavigateBackHotkeyEffect binds the back
 * hotkey to the current navigator.
 */
package compose.jewel

import androidx.compose.foundation.TooltipArea
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.fus.FusEnums
import compose.navigation.Hotkey
import compose.navigation.navigateBack
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) = DisposableShortcutSubscription(hotkey) {
    addShortcut(hotkey, true, action)

    // Each alias is registered with the same action, so pressing the main key or any alias runs
    // it.
    for (alias in hotkey.aliases)
        addShortcut(alias, true, action)
}

@Composable
fun BoxWithHotkey(hotkey: Hotkey, tooltip: String, action: () -> Unit, block: @Composable () -> Unit) {
    HotkeyEffect(hotkey, action)
    TooltipArea(tooltip = { HotkeyTooltip(tooltip, arrayOf(hotkey)) }, content = block)
}

@Composable
fun NavigateBackHotkeyEffect() {
    val navigator = LocalNavigator.current
    // The navigator comes from the composition local, and the back call is tagged with HOTKEY as
    // its UI generator.
    HotkeyEffect(navigateBack) { navigator.back(generator = FusEnums.UIGenerator.HOTKEY) }
}
