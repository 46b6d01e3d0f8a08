/*
 * Describes the fields of each kind of usage-statistics event. Every field is a nullable var that
 * defaults to null, so a logger creates a fresh holder through a Counter's factory and sets only
 * the fields that apply. Helper methods fill related fields together.
 */
package com.jetbrains.toolbox.fus

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.BrowserType
import com.jetbrains.toolbox.fus.FusEnums.SelfSettingsSection
import com.jetbrains.toolbox.fus.FusEnums.ToolType
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISelectedItem
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusEnums.UITab

/** The fields of each kind of usage-statistics event; a logged event fills a fresh one. */
object FusFieldDescriptions {
    /**
     * The fields of the self-settings events. The section and the language narrow down what was
     * changed.
     */
    data class UISettings(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var tab: UITab? = null,
        var section: SelfSettingsSection? = null,
        var language: String? = null,
    )

    /**
     * The fields shared by the events about tools: available and installed tools, tool websites,
     * tool settings and what's-new pages.
     */
    data class UIToolAction(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var tool: String? = null,
        var build: String? = null,
        var linkType: String? = null,
        var source: UISource? = null,
        var tab: UITab? = null,
    ) {
        /**
         * Sets the tool and build together from one feed item, so the two always describe the same
         * version.
         */
        fun withTool(item: ApplicationManagerModelRemoteFeedItem) {
            tool = item.applicationType
            build = item.build
        }

        /**
         * Events about the program itself use the same fields, with SELF as the tool and the
         * program's version as the build.
         */
        fun withSelf(version: String) {
            tool = SELF
            build = version
        }
    }

    /**
     * The fields of service events; service holds the service's id.
     */
    data class UIServiceAction(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var service: String? = null,
        var source: UISource? = null,
        var linkType: String? = null,
    )

    /**
     * The fields of the tab events for tools, projects and services, where type is the kind of
     * tool shown.
     */
    data class UITabAction(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var type: ToolType? = null,
    )

    /**
     * The fields of the installed-tools popup events.
     */
    data class UIPopupEvent(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var manuallyInstalled: Boolean? = null,
        var selectedItem: UISelectedItem? = null,
    )

    /**
     * The fields of the leftover-IDE-directories events; tool and version are plain strings.
     */
    data class UILeftoverDirectories(
        var action: UIAction? = null,
        var generator: UIGenerator? = null,
        var all: Boolean? = null,
        var tool: String? = null,
        var version: String? = null,
    )

    /**
     * The only field of the projects-tab view event.
     */
    data class ProjectsTabView(var browserType: BrowserType? = null)

    /** The tool name under which events about this program itself are logged. */
    const val SELF = "self"
}
