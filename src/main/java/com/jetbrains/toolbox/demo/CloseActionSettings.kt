/*
 * Fills a usage-statistics UI settings record as a close action, reading the generator from the
 * navigation context.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import navigation.NavigationContext

internal class CloseActionSettings(private val navigationContext: NavigationContext) : (FusFieldDescriptions.UISettings) -> Unit {
	override fun invoke(settings: FusFieldDescriptions.UISettings) {
		settings.action = FusEnums.UIAction.CLOSE
		// The generator is read on every invocation, so it follows the context's current value.
		settings.generator = navigationContext.generator
	}
}
