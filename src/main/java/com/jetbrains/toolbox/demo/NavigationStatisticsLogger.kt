/*
 * Records usage-statistics events as the window's navigator moves between screens. Each navigation
 * context is checked against the screen being left, and a matching close event is logged through
 * the window's statistics manager. A separate event is logged when navigation lands on the main
 * screen while the projects tab is selected. The class is itself a function of a navigation
 * context, so it can be passed wherever such a callback is expected.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import kotlinx.coroutines.launch
import navigation.NavigationContext
import navigation.Screen

internal class NavigationStatisticsLogger(
    private val window: ToolboxWindow
) : (NavigationContext) -> Unit {

    /**
     * The source-screen checks are separate if statements rather than an else-if chain, so every
     * branch whose type matches logs. The projects-tab check looks at the destination, so it can
     * log alongside a close event.
     */
    override fun invoke(context: NavigationContext) {
        if (window.navigator.mainPageTab == Tab.Projects && context.to == Screen.Main) {
            // This event is logged from a coroutine launched on the window, so it runs
            // asynchronously, while the close events below are logged directly on the calling
            // thread.
            window.launch {
                window.statisticsManager.logger.logVararg(Fus.Counters.Views.projectsTabByTypeOpened) {
                    browserType = FusEnums.BrowserType.LOCAL
                }
            }
        }
        // Copying from into a local val lets the is checks smart-cast it, which exposes
        // toolVersion and updateInfo to the builder blocks.
        val from = context.from
        if (from is Screen.Settings) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, CloseActionSettings(context))
        }
        if (from is Screen.InstalledToolSettings) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
            }
        }
        if (from is Screen.WhatsNewInInstalledTool) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
                withTool(from.toolVersion)
            }
        }
        if (from is Screen.WhatsNewInAvailableTool) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
                withTool(from.toolVersion)
            }
        }
        if (from is Screen.WhatsNewInApp) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
                // This screen reports the version from its update info, whereas the current-app
                // screen below reports the running build's version.
                withSelf(from.updateInfo.version)
            }
        }
        if (from is Screen.WhatsNewInCurrentApp) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
                withSelf(Build.version)
            }
        }
        // Unlike the other branches, this one uses the positional log overload, taking action and
        // generator as arguments instead of a builder block.
        if (from is Screen.ThirdParty) {
            window.statisticsManager.logger.log(
                Fus.Counters.UI.thirdPartySoftware,
                FusEnums.UIAction.CLOSE,
                context.generator
            )
        }
        if (from is Screen.LeftoverIDEDirectories) {
            window.statisticsManager.logger.logVararg(Fus.Counters.UI.leftoverIDEDirectories) {
                action = FusEnums.UIAction.CLOSE
                generator = context.generator
            }
        }
    }
}
