/*
 * Expresses every settings edit as a copy transform applied through one atomic update of the
 * settings flow, which is backed by settings.json. Because SettingsManagerImpl's flow comes from
 * persistedFlow, every update that changes the value also rewrites the file.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.ShellScriptsSettings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

interface SettingsManager : CoroutineScope {
    val settings: MutableStateFlow<SelfSettings>

    /**
     * update retries transform when another thread changed the value in the meantime, so transform
     * should have no side effects.
     */
    fun updateSettings(transform: (SelfSettings) -> SelfSettings) = settings.update(transform)

    fun updateAutomaticallyToolsUpdateGlobalSetting(value: Boolean) =
        updateSettings { it.copy(tools = it.tools.copy(updateAllAutomatically = value)) }

    /** A channel keeps its current build and, when [keep], the one before it for rollback. */
    fun setChannelHistory(keep: Boolean) = updateSettings { it.copy(channelHistory = if (keep) 2 else 1) }

    fun changeRestartDockWhenToolIsUpdated(value: Boolean) =
        updateSettings { it.copy(tools = it.tools.copy(restartDockWhenUpdated = value)) }

    fun updateShellScriptsSettings(enabled: Boolean) =
        updateSettings { it.copy(shellScripts = it.shellScripts.copy(enabled = enabled)) }

    /**
     * distinct keeps a command from being listed twice, so adding one that is already present
     * leaves the list's contents unchanged.
     */
    fun addExplicitlyAllowedShellScript(command: String) = updateShellScripts {
        it.copy(explicitlyAllowedCommands = (it.explicitlyAllowedCommands + command).distinct())
    }

    /**
     * List minus removes only the first occurrence, and because the add methods keep entries
     * unique, that is every occurrence.
     */
    fun removeExplicitlyAllowedShellScript(command: String) =
        updateShellScripts { it.copy(explicitlyAllowedCommands = it.explicitlyAllowedCommands - command) }

    /**
     * The allowed and blocked lists are independent, so adding a command to one does not remove it
     * from the other.
     */
    fun addExplicitlyBlockedShellScript(command: String) = updateShellScripts {
        it.copy(explicitlyBlockedCommands = (it.explicitlyBlockedCommands + command).distinct())
    }

    fun removeExplicitlyBlockedShellScript(command: String) =
        updateShellScripts { it.copy(explicitlyBlockedCommands = it.explicitlyBlockedCommands - command) }

    /**
     * Shared by the four list edits, so each of them changes only shellScripts, within one atomic
     * update.
     */
    private fun updateShellScripts(transform: (ShellScriptsSettings) -> ShellScriptsSettings) =
        updateSettings { it.copy(shellScripts = transform(it.shellScripts)) }
}

/** Keeps [SelfSettings] in `settings.json` of the data folder. */
class SettingsManagerImpl(dataDir: File) : SettingsManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * A missing or unreadable settings.json gives the default SelfSettings().
     */
    override val settings: MutableStateFlow<SelfSettings> =
        persistedFlow(File(dataDir, "settings.json"), SelfSettings::class.java, SelfSettings())
}
