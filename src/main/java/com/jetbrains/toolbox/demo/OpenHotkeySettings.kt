/*
 * Stateless singleton that marks a UI settings record as an open action triggered by a hotkey.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object OpenHotkeySettings : (FusFieldDescriptions.UISettings) -> Unit {
	override fun invoke(settings: FusFieldDescriptions.UISettings) {
		settings.action = FusEnums.UIAction.OPEN
		settings.generator = FusEnums.UIGenerator.HOTKEY
	}
}
