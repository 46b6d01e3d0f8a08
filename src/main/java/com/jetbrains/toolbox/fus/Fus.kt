/*
 * Names the usage-statistics events as nested objects, grouped into counters, states and labels. A
 * Counter carries a factory that builds a fresh, mutable field holder from FusFieldDescriptions
 * each time the event is logged. A plain FusEvent carries only its name. Several counters share a
 * field type; for example, the tool counters all use UIToolAction.
 */
package com.jetbrains.toolbox.fus

import com.jetbrains.toolbox.fus.FusFieldDescriptions.ProjectsTabView
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIPopupEvent
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

/** A usage-statistics event, recorded under [name]. */
open class FusEvent(val name: String)

/** An event whose fields are filled into a fresh [T]. */
class Counter<T>(name: String, val fields: () -> T) : FusEvent(name)

/** The usage-statistics events of this program. */
object Fus {
    /**
     * Counters are events that are counted, each with the fields of its kind.
     */
    object Counters {
        object UI {
            /**
             * The factory runs for each logging, so field values set for one event never carry
             * over into the next.
             */
            val availableTools = Counter("availableTools") { UIToolAction() }
            val installedTools = Counter("installedTools") { UIToolAction() }
            val installedToolsPopup = Counter("installedToolsPopup") { UIPopupEvent() }
            val leftoverIDEDirectories = Counter("leftoverIDEDirectories") { UILeftoverDirectories() }
            val selfSettings = Counter("selfSettings") { UISettings() }
            val services = Counter("services") { UITabAction() }
            val servicesActions = Counter("servicesActions") { UIServiceAction() }
            /**
             * This counter shares UIServiceAction with servicesActions and differs from it only in
             * its name.
             */
            val servicesOpenWebsite = Counter("servicesOpenWebsite") { UIServiceAction() }
            val toolOpenWebsite = Counter("toolOpenWebsite") { UIToolAction() }
            val toolSettings = Counter("toolSettings") { UIToolAction() }
            val tools = Counter("tools") { UITabAction() }
            val projects = Counter("projects") { UITabAction() }
            val whatsNew = Counter("whatsNew") { UIToolAction() }
            /**
             * These events have no fields: only their names are recorded.
             */
            val jetBrainsAccount = FusEvent("account")
            val selfTabs = FusEvent("selfTabs")
            val notifications = FusEvent("notifications")
            val VMOptions = FusEvent("VMOptions")
            val thirdPartySoftware = FusEvent("thirdPartySoftware")
        }

        /**
         * Counters about views being opened, as opposed to UI actions.
         */
        object Views {
            val projectsTabByTypeOpened = Counter("projectsTabByTypeOpened") { ProjectsTabView() }
        }
    }

    /**
     * Events that record a state rather than an action.
     */
    object States {
        object UI {
            val tabs = FusEvent("tabs")
        }
    }

    object Labels {
        object UI {
            /**
             * A label name given as a compile-time constant, so it can be used where a constant
             * expression is required.
             */
            const val generator = "generator"
        }
    }
}
