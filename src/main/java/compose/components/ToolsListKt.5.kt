package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.rememberResettableState
import compose.components.layout.ItemMenu
import compose.jewel.TooltipArea
import jewel.Button
import jewel.DropdownItem
import jewel.getUnit
import kotlinx.coroutines.delay
import org.jsoup.Jsoup

private enum class ToolDescriptionOptions {
    ShowShortDescription,
    ShowPromotion,
    ShowExpiringPromotion,
}

@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (toolUninstallInfo: ToolUninstallInfo) -> Unit,
    onLaunch: () -> Unit,
) {
    val applicationManager = localApplicationManager.current
    val osIntegration = localOsIntegration.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled

    var openingState by rememberResettableState(false, 3000)
    Tool(name = toolName,
        iconPath = entry.feedItem.iconUrl,
        vendor = translateVendor(entry.feedItem.vendor),
        onLaunch = { openingState = true; onLaunch() },
        description = { ToolDescription(entry, openingState) },
        actions = {
            if (progress == null) {
                if (defaultUpdate != null) {
                    TooltipArea("${defaultUpdate.version}${strings[6]}${defaultUpdate.build}") {
                        Button(
                            i18n.tr(strings[4]),
                            onClick = { applicationManager.update(entry) }
                        )
                    }
                } else if (promoteUninstall) {
                    Button(
                        i18n.tr(strings[10]),
                        onClick = {
                            entry.onExpiredAction {
                                onUninstalling(
                                    ToolUninstallInfo(
                                        entry.feedItem.toolId,
                                        entry.feedItem.name,
                                        entry.feedItem.displayVersion,
                                        entry.feedItem.channelId,
                                        entry.path
                                    )
                                )
                            }
                        },
                        modifier = Modifier.padding(end = getUnit(0.5)),
                        enabled = true,
                    )
                }
            }

            if (isInstalled) {
                val menuItems = ArrayList<DropdownItem>()

                var toolInfoText = i18n.tra(strings[7], strings[18] to toolName)
                if (defaultUpdate != null) {
                    toolInfoText = toolInfoText + " " + i18n.tra(strings[8], strings[1] to strings[19])
                }
                if (promoteUninstall) {
                    toolInfoText = toolInfoText + " " + i18n.tra(strings[2], strings[0] to strings[13])
                }

                menuItems += DropdownItem(
                    "",
                    onClickCooldown = true,
                    description = { Text(toolInfoText) }
                )

                menuItems += DropdownItem.delimiter

                if (!promoteUninstall && defaultUpdate != null) {
                    menuItems += DropdownItem(
                        title = i18n.tr(strings[4]),
                        value = strings[20],
                        enabled = progress == null,
                    )
                }

                menuItems += DropdownItem(
                    i18n.tra(strings[3], strings[11] to osIntegration.fileManagerName),
                    strings[17]
                )

                if (canBeUninstalled) {
                    if (!promoteUninstall) {
                        menuItems += DropdownItem(
                            strings[14],
                            enabled = progress == null,
                            description = { Text(i18n.tr(strings[14])) }
                        )
                    }
                } else {
                    // Tools that can't be uninstalled get an explanatory entry instead
                    menuItems += DropdownItem.delimiter

                    menuItems += DropdownItem(
                        i18n.tra(strings[21], strings[0] to strings[13], strings[9] to toolName),
                        "",
                        false
                    )
                }

                ItemMenu(
                    title = i18n.tr(strings[15]),
                    dropdownList = menuItems.toList(),
                    onOpen = {
                        statisticsManager.setPageName(currentPage, PageName.itemMenu)
                        statisticsManager.reportEvent(currentPage, EventName.buttonClicked, true)
                    },
                    onClose = {
                        statisticsManager.setPageName(currentPage, PageName.toolsTab)
                    },
                    { selected: String ->
                        when (selected) {
                            strings[20] -> applicationManager.update(entry)

                            strings[17] -> osIntegration.openFolder(entry.path)

                            strings[14] -> {
                                onUninstalling(
                                    ToolUninstallInfo(
                                        toolId = entry.feedItem.toolId,
                                        name = entry.feedItem.name,
                                        displayVersion = entry.feedItem.displayVersion,
                                        channelId = entry.feedItem.channelId,
                                        path = entry.path,
                                        installAfterUninstall = false
                                    )
                                )
                            }
                        }
                    }
                )
            }
        }
    )
}

@Composable
private fun ToolDescription(tool: ApplicationManagerModelLocalEntryModel, showPromotion: Boolean)
        = Description(if (showPromotion) ToolDescriptionOptions.ShowPromotion else ToolDescriptionOptions.ShowShortDescription) {
    when (it) {
        ToolDescriptionOptions.ShowShortDescription -> {
            val description = tool.itemModel.description
            val convertString = Jsoup.parse(description).text().trim()
            Row(modifier = Modifier.height(24.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = AnnotatedString(
                        convertString,
                        localHyperlinks.current,
                    ),
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        ToolDescriptionOptions.ShowPromotion -> {
            Spacer(Modifier.height(20.dp))

            Box(
                modifier = Modifier.padding(bottom = 50.dp)
            ) {
                val appManager = localApplicationManager.current
                val license = appManager.localState.value.data
                val remainingDays = remember(license) {
                    mutableStateOf(getLicenseRemainingDays(license))
                }

                LaunchedEffect(remainingDays) {
                    while (remainingDays.value > 0) {
                        delay(1000L)
                        remainingDays.value = getLicenseRemainingDays(license)
                    }
                }

                miniCallout(mini = remainingDays.value > 0) {
                    when (it) {
                        true -> {
                            val i18n = localI18n.current
                            val remainingDaysValue = remainingDays.value
                            Text("${i18n.tr(strings[12])} ${i18n.tra(strings[13], strings[79] to remainingDaysValue)}")
                        }
                        false -> {
                            Text(localI18n.current.tr(strings[35]))
                        }
                    }
                }
            }
        }

        else -> {}
    }
}

private fun translateVendor(vendor: Vendor) = when (vendor) {
    is MultipleVendor -> vendor.name ?: ""
    is ProductVendor -> vendor.product?.title ?: ""
    else -> ""
}

@OptIn(kotlin.time.ExperimentalTime::class)
private fun getLicenseRemainingDays(license: LocalState): Int {
    if (license is ActiveEvaluationLicense) {
        val diff = license.expirationDate - kotlinx.datetime.Clock.System.now()
        val days = (diff.inWholeDays + 1L).toInt()
        return if (days > 0) days else 0
    }
    return 0
}
