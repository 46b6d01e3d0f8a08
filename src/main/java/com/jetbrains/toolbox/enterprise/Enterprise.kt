package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** An organization configuration offered to this machine. */
data class ToolboxEnterpriseMachineConfigSuggestion(val serverUrl: String)

interface EnterpriseConfigManager : CoroutineScope

/** Keeps the organization configuration of this machine. */
class EnterpriseConfigManagerImpl : EnterpriseConfigManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO
}

interface EnterpriseInvitationManager {
    fun candidateUserConfig(
        onSuggestion: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit
    ): Subscription<ToolboxEnterpriseMachineConfigSuggestion>
}

/** Hands on organization configurations that this machine is invited to. */
class EnterpriseInvitationManagerImpl : EnterpriseInvitationManager {
    private val suggestions = Signal<ToolboxEnterpriseMachineConfigSuggestion>()

    override fun candidateUserConfig(onSuggestion: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) =
        suggestions.subscribe(onSuggestion)
}
