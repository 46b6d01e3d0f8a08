/*
 * The user's settings as one immutable tree in which every section and field has a default. A
 * settings object built without a section gets the default one. Changes are made by copying: the
 * project helpers return a new SelfSettings with one entry of projects replaced and leave the
 * receiver unchanged.
 */
package com.jetbrains.toolbox.datamodel

import java.util.Locale

/** The user's settings of this program, kept in the app's data folder. */
data class SelfSettings(
    val ui: UiSettings = UiSettings(),
    val internal: InternalSettings = InternalSettings(),
    val proxy: ProxySettings = ProxySettings(),
    val tools: ToolsSettings = ToolsSettings(),
    val shellScripts: ShellScriptsSettings = ShellScriptsSettings(),
    val statistics: StatisticsSettings = StatisticsSettings(),
    val install_location: String? = null,
    val channelHistory: Int = 1,
    val projects: Map<String, ProjectSettings> = emptyMap(),
) {
    /**
     * Returns a copy, which the caller must keep for the change to last.
     */
    fun markProjectHidden(key: String, hidden: Boolean) = changeProject(key) { it.copy(hidden = hidden) }

    fun markProjectFavorite(key: String, favorite: Boolean) = changeProject(key) { it.copy(favorite = favorite) }

    fun setProjectDefaultOpenItem(key: String, idAndChannel: ApplicationIdAndChannel) =
        changeProject(key) { it.copy(openWith = idAndChannel) }

    /**
     * Starts from the key's existing settings, or defaults for a new key, so only the changed
     * field differs; favouriting an unknown project adds ProjectSettings(favorite = true).
     */
    private fun changeProject(key: String, change: (ProjectSettings) -> ProjectSettings) =
        copy(projects = projects + (key to change(projects[key] ?: ProjectSettings())))
}

/** What the user chose for the project: hidden from the list, a favourite, the tool that opens it. */
data class ProjectSettings(
    val hidden: Boolean = false,
    val favorite: Boolean = false,
    val openWith: ApplicationIdAndChannel? = null,
)

/**
 * The window's theme and mode, and its language as a locale.
 */
data class UiSettings(
    val theme: Theme = Theme.System,
    val windowMode: Boolean = false,
    val locale: Locale = Locale.ENGLISH,
)

/**
 * reuseWindowTimeoutMillis defaults to 30 000 ms, which is 30 seconds; a null graphicsApi means
 * none is chosen.
 */
data class InternalSettings(
    val enabled: Boolean = false,
    val reuseWindowTimeoutMillis: Long = 30_000L,
    val allowKitchenSink: Boolean = false,
    val graphicsApi: GraphicsApi? = null,
    val useStaging: Boolean = false,
    val showInstalledBuild: Boolean = false,
    val showManuallyInstalledBuild: Boolean = false,
)

/**
 * The connection proxy: its type, a host and port or a configuration address, optional credentials
 * and a certificate path.
 */
data class ProxySettings(
    val enabled: Boolean = false,
    val type: ProxyType = ProxyType.SYSTEM,
    val host: String = "",
    val port: Int = 0,
    val configurationUrl: String = "",
    val auth: ProxyAuth = ProxyAuth(),
    val address: String = "",
    val customCertPath: String = "",
)

data class ProxyAuth(val username: String = "", val password: String = "")

data class ToolsSettings(
    val updateAllAutomatically: Boolean = false,
    val restartDockWhenUpdated: Boolean = false,
)

/**
 * Shell scripts that start tools: whether they are made, where they go, and the commands
 * explicitly allowed or blocked.
 */
data class ShellScriptsSettings(
    val enabled: Boolean = false,
    val location: String? = null,
    val explicitlyAllowedCommands: List<String> = emptyList(),
    val explicitlyBlockedCommands: List<String> = emptyList(),
)

data class StatisticsSettings(val allowStats: Boolean = false)

enum class Theme { System, Light, Dark }

enum class ProxyType { DISABLED, SYSTEM, AUTOMATIC, HTTP, SOCKS }

/** The graphics back ends the window can draw with. */
enum class GraphicsApi {
    SOFTWARE, OPENGL;

    companion object {
        /**
         * Every constant in declaration order: SOFTWARE, then OPENGL.
         */
        val AVAILABLE: List<GraphicsApi> = values().toList()
    }
}
