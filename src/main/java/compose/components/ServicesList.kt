/*
 * Renders the services screen: service instances already connected (narrowed by a text filter),
 * services that have no instance yet, and the dialogs for disconnecting an instance or signing in.
 * ServicesList reads its managers from composition locals, collects their state flows and splits
 * the data into connected and available groups. It hands the same dialog state holders down to
 * child composables, which set them, and it shows a dialog whenever a holder is non-null or true.
 * Item composables forward user actions to per-item menus, which map the selected id to a
 * callback. Every visible string comes from tables that decodeTable builds from encoded blobs.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.tra
import components.layout.ScrollableColumn
import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumn
import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.components.layout.getTitleIconContent
import compose.jewel.cursor
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.externalLink
import jewel.unit
import navigation.LocalNavigator
import navigation.Screen

/**
 * Eager table with 34 slots, decoded when this file's top-level properties are initialised, unlike
 * the lazy tables further down.
 */
private val STRINGS: Array<String> = decodeTable(
    34,
    intArrayOf(15, 34, 60, 53, 95, 124, 76),
    EncodedStrings("", 10, 121),
    EncodedStrings("", 5, 77)
)

/**
 * Fallback shown when there is nothing to list; the bottom padding of DefaultTabHeight shifts the
 * visual centre to make up for the tab bar.
 */
@Composable
private fun NoServicesMessage() {
    Column(
        Modifier
            .fillMaxSize()
            .padding(bottom = DefaultTabHeight),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(LocalI18n.current.tr(STRINGS[22]),
            style = MaterialTheme.typography.subtitle1)
    }
}

/**
 * The filter narrows only connected instances; available services are always listed in full.
 * onBrowseSpaceProjectsRequest receives a panel id from the connected column.
 */
@Composable
fun ServicesList(
    filter: String = "",
    onBrowseSpaceProjectsRequest: (panelId: String) -> Unit = {}
) {
    val statisticsManager = LocalStatisticsManager.current
    val serviceManager = LocalServiceManager.current
    val storageManager = LocalStorageManager.current
    val projectsManager = LocalProjectsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val localScope = rememberCoroutineScope()

    // Held with plain remember, so it resets to expanded when this composable leaves composition.
    // The dialog states below use rememberSaveable and survive recreation.
    var expandedState by remember { mutableStateOf(true) }
    // A non-null instance means the disconnect dialog is open for that instance; child items write
    // into this holder to open it.
    val disconnectServiceDialogStateHolder = rememberSaveable { mutableStateOf<ServiceInstance?>(null) }
    var disconnectServiceDialogState by disconnectServiceDialogStateHolder
    val connectServiceDialogStateHolder = rememberSaveable { mutableStateOf(false) }
    var connectServiceDialogState by connectServiceDialogStateHolder

    val storage = storageManager.storage.collectAsState()
    // Collected as state, so any new instance list from the service manager recomposes the whole
    // screen.
    val serviceInstances by serviceManager.serviceInstances.collectAsState()
    // Based on the unfiltered list, so the connected accordion stays open whenever any instance
    // exists, even if the filter hides all of them.
    val displayConnectedGroup = serviceInstances.isNotEmpty()
    val provider = LocalAccountManager.current.space

    val connectedServices = serviceInstances.filter { it.matches(filter) }
    // A service counts as available only if no instance has it as parent, compared by identity
    // (===), not equals.
    val availableServices = serviceManager.services.filter { service ->
        serviceInstances.none { instance -> instance.parent === service }
    }

    // Returns before collecting project state, so projectsManager.state is subscribed only when
    // there is something to show.
    if (connectedServices.isEmpty() && availableServices.isEmpty()) {
        NoServicesMessage()
        return
    }

    val projectsState by projectsManager.state.collectAsState()
    // Maps each connected SpaceServiceInstance's domain to whether a project of type Space has a
    // first VCS entry whose repo provider uses that same domain. Instances that share a domain
    // collapse to one key; the value depends only on the domain, so nothing is lost.
    val spaceProjectsAvailabilityByInstanceDomain = connectedServices
        .filterIsInstance<SpaceServiceInstance>()
        .associate { instance ->
            instance.domain to projectsState.any { it.project.type == ProjectType.Space &&
                    it.project.vcsInfo.firstOrNull()?.repoProvider?.domain == instance.domain
            }
        }
    ScrollableColumn(
        Modifier.fillMaxSize()
    ) {
        // ConnectedServicesColumn returns a composable lambda, which is invoked right away inside
        // the accordion.
        AccordionSwitch(expanded = displayConnectedGroup) {
            ConnectedServicesColumn(
                connectedServices,
                spaceProjectsAvailabilityByInstanceDomain,
                connectServiceDialogStateHolder,
                localScope,
                statisticsManager,
                osIntegrationManager,
                disconnectServiceDialogStateHolder,
                storageManager,
                onBrowseSpaceProjectsRequest,
                storage
            )()
        }
        // The available section is omitted entirely when every service already has an instance.
        if (availableServices.isNotEmpty()) {
            CollapsibleColumn(
                i18n.tr(CONTENT_STRINGS[6]),
                { expandedState = !expandedState },
                expanded = expandedState
            ) {
                ServicesListItemsContent(
                    availableServices,
                    navigator,
                    i18n,
                    connectServiceDialogStateHolder,
                    statisticsManager,
                    localScope,
                    serviceManager,
                    osIntegrationManager
                )(this)
            }
        }
        // Services whose parent requires login use one set of message, title and button strings;
        // all others use a second set. The dismiss button text is shared by both.
        disconnectServiceDialogState?.let { instance ->
            Dialog(
                if (instance.parent.requiresLogin)
                    i18n.tra(CONTENT_STRINGS[13], CONTENT_STRINGS[7] to instance.name)
                else
                    i18n.tra(CONTENT_STRINGS[2], CONTENT_STRINGS[8] to instance.name),
                title = if (instance.parent.requiresLogin)
                    i18n.tr(CONTENT_STRINGS[12])
                else
                    i18n.tr(CONTENT_STRINGS[10]),
                onPrimaryAction = DisconnectServiceAction(serviceManager, instance, statisticsManager, disconnectServiceDialogStateHolder),
                primaryButton = if (instance.parent.requiresLogin)
                    i18n.tr(CONTENT_STRINGS[0])
                else
                    i18n.tr(CONTENT_STRINGS[3]),
                dismissButton = i18n.tr(CONTENT_STRINGS[1]),
                onDismissAction = {
                    disconnectServiceDialogState = null
                }
            )
        }

        // Opened by a child through connectServiceDialogStateHolder; CancelLoginLambda receives
        // the same holder along with the account provider.
        if (connectServiceDialogState) {
            SignInToSpaceDialog(
                LogLoginActionLambda(statisticsManager),
                LogRegisterActionLambda(statisticsManager),
                CancelLoginLambda(provider, connectServiceDialogStateHolder)
            )
        }
    }
}

/**
 * Clicking the item and the menu's first action both launch through Launcher.Browser and report
 * MOUSE as the UI generator.
 */
@Composable
internal fun ConnectedDataloreItem(
    instance: DataloreServiceInstance,
    onRunRequest: (Launcher, FusEnums.UIGenerator) -> Unit,
    onDisconnectRequest: () -> Unit,
) {
    // Reading .value during composition subscribes this item, so a change to the parent's service
    // info redraws its name and icon.
    val serviceInfo = instance.parent.info.collectAsState().value
    val i18n = LocalI18n.current
    LargeItem(
        title = { ItemTitle(serviceInfo.name) },
        onClick = {
            onRunRequest(Launcher.Browser, FusEnums.UIGenerator.MOUSE)
        },
        icon = { iconSize ->
            ImageFromDataUrl(
                serviceInfo.iconUrl,
                i18n.tra(DATALORE_ICON_STRINGS[1], DATALORE_ICON_STRINGS[0] to serviceInfo.name),
                Modifier.size(iconSize),
            )
        },
        actions = { ConnectedServiceMenu(serviceInfo, onRunRequest, onDisconnectRequest) }
    ) {
        TextWithLinkIcon(instance.domain)
    }
}

/**
 * principalLauncher is the target of a plain click. projectsAvailable and suppressOnboarding
 * control only the callout drawn over the icon.
 */
@Composable
internal fun ConnectedSpaceItem(
    instance: SpaceServiceInstance,
    projectsAvailable: Boolean,
    principalLauncher: Launcher,
    suppressOnboarding: Boolean,
    onRunRequest: (Launcher, FusEnums.UIGenerator) -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit,
    onBrowseProjectsRequest: (Boolean) -> Unit
) {
    val i18n = LocalI18n.current
    LargeItem(
        title = {
            ItemTitle(
                instance.name,
                isSpace = true,
                subtitle = i18n.tra(SPACE_TITLE_STRINGS[1], SPACE_TITLE_STRINGS[0] to SPACE_TITLE_STRINGS[2]),
                iconContent = titleSpaceIconContent
            )
        },
        onClick = {
            onRunRequest(principalLauncher, FusEnums.UIGenerator.MOUSE)
        },
        icon = { iconSize ->
            val logoUrl = instance.logoUrl
            Box {
                // Instances without a logo URL fall back to an Avatar built from the name and
                // instance URL, at the same size as the logo image.
                if (logoUrl == null) {
                    Avatar(instance.name, url = instance.instanceUrl, size = iconSize)
                } else {
                    ImageFromDataUrl(
                        logoUrl,
                        i18n.tra(SPACE_ICON_STRINGS[2], SPACE_ICON_STRINGS[3] to instance.name),
                        Modifier.size(iconSize)
                    )
                }
                // The callout is told whether a plain click opens the browser, and its callback
                // forwards its Boolean unchanged. The menu's browse action always passes false.
                if (!suppressOnboarding) {
                    SpaceConnectedCallout(
                        projectsAvailable,
                        principalLauncher == Launcher.Browser,
                        { onBrowseProjectsRequest(it) }
                    )
                }
            }
        },
        actions = {
            val serviceInfo = instance.parent.info.collectAsState().value
            ConnectedSpaceMenu(
                serviceInfo,
                onRunRequest,
                { onBrowseProjectsRequest(false) },
                onInstallAppRequest,
                onAddAnotherInstanceRequest,
                onDisconnectRequest
            )
        }
    ) {
        TextWithLinkIcon(instance.domain)
    }
}

@Composable
private fun TextWithLinkIcon(text: String) {
    // The suffix appended to text and the key in inlineContent both come from STRINGS; the
    // external-link icon appears wherever TaggedText resolves that key inside the text.
    TaggedText(
        text = text + STRINGS[18],
        modifier = Modifier.cursor(PointerIconDefaults.Hand),
        inlineContent = mapOf(STRINGS[8] to @Composable { Icon(JewelIcon.externalLink, null) })
    )
}

/**
 * Built once at top-level initialisation and shared by every Space title, instead of being rebuilt
 * on each composition.
 */
internal val titleSpaceIconContent: Map<String, InlineTextContent> = getTitleIconContent {
    Icon(JewelIcon.externalLink, null)
}

@Composable
private fun ConnectedServiceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, FusEnums.UIGenerator) -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // Each DropdownItem carries an id that is handed to onSelect. The first and last items render
    // custom content (a link label with a 2-unit icon after a 0.25-unit gap, and error-coloured
    // text); delimiter adds only a separator.
    val items = listOf(
        DropdownItem(STRINGS[23]) {
            Text(i18n.tr(SERVICE_MENU_LINK_ITEM_STRINGS[1]))
            Spacer(Modifier.width(0.25.unit))
            Icon(JewelIcon.externalLink, null, Modifier.size(2.unit))
        },
        DropdownItem(i18n.tr(STRINGS[7]), STRINGS[27]),
        DropdownItem.delimiter,
        DropdownItem(STRINGS[9]) {
            Text(i18n.tr(SERVICE_MENU_ERROR_ITEM_STRINGS[2]), color = MaterialTheme.colors.onError)
        }
    )

    // The menu label is formatted from a template with the service name substituted.
    ItemMenu(
        i18n.tra(STRINGS[5], STRINGS[16] to serviceInfo.name),
        items,
        onSelect = {
            when (it) {
                SERVICE_MENU_ACTION_STRINGS[0] -> {
                    onRunRequest(Launcher.Browser, FusEnums.UIGenerator.MOUSE)
                }
                SERVICE_MENU_ACTION_STRINGS[2] -> {
                    navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                }
                SERVICE_MENU_ACTION_STRINGS[3] -> {
                    onDisconnectRequest()
                }
            }
        }
    )
}

/**
 * Same structure as ConnectedServiceMenu, with extra items for browsing projects, installing the
 * app and adding another instance. The third item's label includes the service name.
 */
@Composable
private fun ConnectedSpaceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, FusEnums.UIGenerator) -> Unit,
    onBrowseProjectsRequest: () -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val items = listOf(
        DropdownItem(STRINGS[17]) {
            Text(i18n.tr(SPACE_MENU_LINK_ITEM_STRINGS[2]))
            Spacer(Modifier.width(0.25.unit))
            Icon(JewelIcon.externalLink, null, Modifier.size(2.unit))
        },
        DropdownItem(i18n.tr(STRINGS[20]), STRINGS[21]),
        DropdownItem(i18n.tra(STRINGS[2], STRINGS[19] to serviceInfo.name), STRINGS[29]),
        DropdownItem(i18n.tr(STRINGS[32]), STRINGS[11]),
        DropdownItem.delimiter,
        DropdownItem(STRINGS[0]) {
            Text(i18n.tr(SPACE_MENU_ERROR_ITEM_STRINGS[1]), color = MaterialTheme.colors.onError)
        }
    )
    ItemMenu(
        i18n.tra(STRINGS[4], STRINGS[16] to serviceInfo.name),
        items,
        onSelect = {
            when (it) {
                SPACE_MENU_ACTION_STRINGS[4] -> {
                    onRunRequest(Launcher.Browser, FusEnums.UIGenerator.MOUSE)
                }
                SPACE_MENU_ACTION_STRINGS[5] -> {
                    onBrowseProjectsRequest()
                }
                SPACE_MENU_ACTION_STRINGS[3] -> {
                    onInstallAppRequest()
                }
                SPACE_MENU_ACTION_STRINGS[6] -> {
                    onAddAnotherInstanceRequest()
                }
                SPACE_MENU_ACTION_STRINGS[2] -> {
                    onDisconnectRequest()
                }
                SPACE_MENU_ACTION_STRINGS[1] -> {
                    navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                }
            }
        }
    )
}

/**
 * Decoded on first access only, through Kotlin's default synchronized lazy, so concurrent first
 * reads still decode the table once.
 */
private val CONTENT_STRINGS: Array<String> by lazy {
    decodeTable(
        14,
        intArrayOf(24, 39, 37, 107, 103, 50, 9),
        EncodedStrings("", 19, 11),
        EncodedStrings("", 8, 94)
    )
}

private val DATALORE_ICON_STRINGS: Array<String> by lazy {
    decodeTable(
        2,
        intArrayOf(47, 114, 16, 68, 88, 44, 95),
        EncodedStrings("", 7, 17)
    )
}

private val SPACE_TITLE_STRINGS: Array<String> by lazy {
    decodeTable(
        4,
        intArrayOf(75, 72, 75, 111, 33, 83, 62),
        EncodedStrings("", 7, 96),
        EncodedStrings("", 5, 54)
    )
}

private val SPACE_ICON_STRINGS: Array<String> by lazy {
    decodeTable(
        8,
        intArrayOf(107, 63, 82, 23, 62, 30, 102),
        EncodedStrings("", 24, 90),
        EncodedStrings("", 50, 74)
    )
}

private val SERVICE_MENU_LINK_ITEM_STRINGS: Array<String> by lazy {
    decodeTable(
        3,
        intArrayOf(122, 74, 72, 74, 26, 25, 55),
        EncodedStrings("", 15, 56)
    )
}

private val SERVICE_MENU_ERROR_ITEM_STRINGS: Array<String> by lazy {
    decodeTable(
        3,
        intArrayOf(97, 108, 112, 107, 53, 6, 76),
        EncodedStrings("", 18, 49)
    )
}

private val SERVICE_MENU_ACTION_STRINGS: Array<String> by lazy {
    decodeTable(
        4,
        intArrayOf(118, 38, 74, 20, 99, 65, 43),
        EncodedStrings("", 7, 25),
        EncodedStrings("", 5, 20)
    )
}

private val SPACE_MENU_LINK_ITEM_STRINGS: Array<String> by lazy {
    decodeTable(
        3,
        intArrayOf(106, 8, 125, 90, 88, 29, 67),
        EncodedStrings("", 15, 52)
    )
}

private val SPACE_MENU_ERROR_ITEM_STRINGS: Array<String> by lazy {
    decodeTable(
        3,
        intArrayOf(35, 120, 44, 48, 84, 28, 98),
        EncodedStrings("", 15, 15)
    )
}

private val SPACE_MENU_ACTION_STRINGS: Array<String> by lazy {
    decodeTable(
        7,
        intArrayOf(119, 93, 123, 102, 92, 127, 35),
        EncodedStrings("", 2, 69),
        EncodedStrings("", 8, 31)
    )
}

// One encoded blob: the first entry has a fixed length, every following entry is prefixed by its length char.
private class EncodedStrings(val data: String, val firstLength: Int, val key: Int)

// Rebuilds a string table from its encoded blobs, in order.
private fun decodeTable(count: Int, masks: IntArray, vararg blobs: EncodedStrings): Array<String> {
    /**
     * Every slot starts as "", so slots no blob reaches stay "". This is also why the final cast
     * to a non-null array holds.
     */
    val table = Array<String?>(count) { "" }
    /**
     * next carries on across blobs, so later blobs fill the slots that follow earlier ones; more
     * entries than count would raise ArrayIndexOutOfBoundsException.
     */
    var next = 0
    for (blob in blobs) {
        var start = 0
        var length = blob.firstLength
        // Example: with firstLength 3 and a length char of code 2 at index 3, a 6-char blob yields
        // entries from indices 0–2 and 4–5, then start reaches 6 and the loop ends.
        while (start < blob.data.length) {
            table[next++] = decodeString(blob.data.substring(start, start + length), blob.key, masks)
            start += length
            // Stops once the last entry ends exactly at the end of the blob, before trying to read
            // a length char that does not exist.
            if (start >= blob.data.length) {
                break
            }
            // The length prefix is one char whose code is the byte count of the next entry; start
            // then skips past it.
            length = blob.data[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

// XORs every char with the key and a position-dependent mask; single-char entries get an extra XOR first.
private fun decodeString(encoded: String, key: Int, masks: IntArray): String {
    val chars = encoded.toCharArray()
    // Single-char entries are XORed with masks[6] once here and then again in the loop below with
    // masks[0] and the key.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor masks[6]).toChar()
    }
    for (index in chars.indices) {
        // The mask cycles with period 7, so masks must have at least 7 entries; for example, index
        // 8 uses masks[1].
        chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance across all tables.
    return String(chars).intern()
}
