/*
 * Registers a handler with the window's application manager that opens the license agreement
 * screen for each tool and item it reports.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem

import navigation.Screen

internal class LicenseAgreementSubscription(private val window: ToolboxWindow) : (DisposableEffectScope) -> Subscription<ToolAndItem> {
    /**
     * The scope is not read; the result is the Subscription that askToAcceptLicenseAgreement
     * returns.
     */
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolAndItem> =
        window.applicationManager.askToAcceptLicenseAgreement { toolAndItem ->
            window.navigator.navigate(Screen.LicenseAgreement(toolAndItem))
        }
}
