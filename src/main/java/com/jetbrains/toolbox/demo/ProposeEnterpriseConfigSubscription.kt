/*
 * Connects the window's enterprise invite manager to navigation: each machine config suggestion
 * passed to the callback opens the ProposeEnterpriseConfig screen for that suggestion.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion

import navigation.Screen

internal class ProposeEnterpriseConfigSubscription(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
    /**
     * The returned Subscription comes straight from candidateUserConfig; the scope argument is not
     * read.
     */
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> =
        window.enterpriseInviteManager.candidateUserConfig { suggestion ->
            window.navigator.navigate(Screen.ProposeEnterpriseConfig(suggestion))
        }
}
