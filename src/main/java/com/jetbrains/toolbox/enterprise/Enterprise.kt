package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** An organization configuration offered to this machine. */
data class ToolboxEnterpriseMachineConfigSuggestion(val serverUrl: String)

interface EnterpriseConfigManager : CoroutineScope {
    val machineConfig: StateFlow<TbeMachineConfig?>
    fun applyConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion)
}

/** Keeps the organization configuration of this machine. */
class EnterpriseConfigManagerImpl : EnterpriseConfigManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    override val machineConfig = MutableStateFlow<TbeMachineConfig?>(null)

    /** Takes the configuration that the organization offered this machine. */
    override fun applyConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        machineConfig.value = TbeMachineConfig(suggestion.serverUrl)
    }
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
