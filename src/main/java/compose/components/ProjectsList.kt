/*
 * Builds the Projects tab as one lazy column: local projects with favourites first, then a
 * foldable section for each connected team-service instance, each with a clickable header, a text
 * row and its projects. Data comes from composition-local managers as collected flows, and
 * filtering, sorting and grouping are worked out again on every recomposition. Each section has
 * two fold states, one kept in storage and one that is reset with each filter. The header row
 * indexes derived from them let the tab scroll to a requested instance. The helpers below open a
 * project in its tool and test whether projects come from an instance.
 */
package compose.components

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.testTag
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.datamodel.VcsInfo
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.VerticalScrollable
import compose.components.decorations.SecondaryText
import compose.components.layout.ItemMenu
import compose.components.layout.LargeItem
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import jewel.DropdownItem
import jewel.unit
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription

/**
 * The Projects tab: the projects that the installed tools opened (favourites first), then a list for each
 * connected team-service instance with its projects, which folds. [filter] leaves the projects whose name or path
 * holds it. [browseSpaceProjects] is the domain of an instance whose list to scroll to; once it is shown,
 * [onBrowseSpaceProjectsShown] is called.
 */
@Composable
fun ProjectsList(
    filter: String = "",
    browseSpaceProjects: String? = null,
    onBrowseSpaceProjectsShown: () -> Unit = ProjectsListEmptyCallback::invoke,
    onProjectLaunching: () -> Unit = ProjectsListEmptyCallback::invoke,
    onProjectLaunched: () -> Unit = ProjectsListEmptyCallback::invoke,
) {
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val storageManager = LocalStorageManager.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    // It is remembered without keys, so the same holder, built with this composition's scope and
    // 3000L, lasts for the composable's lifetime.
    val openingStates = remember { ResettableStatesHolder(scope, 3000L) }
    // This is the key of the local project under the pointer, or null; it drives the hover
    // shortcuts and each row's current flag.
    var hoveredKey by remember { mutableStateOf<String?>(null) }

    // Kept as a State rather than read once, so ToggleListExpandedAction can be handed it and read
    // the value when clicked.
    val storage = storageManager.storage.collectAsState()
    val projects by LocalProjectsManager.current.state.collectAsState()
    // Only SpaceServiceInstance services get sections; other connected services are left out.
    val spaceInstances = LocalServiceManager.current.serviceInstances.collectAsState().value.filterIsInstance<SpaceServiceInstance>()
    val spaceInstanceDomains = spaceInstances.map { it.domain }
    // listIsFiltered picks which of a section's two fold states applies everywhere below.
    val listIsFiltered = filter.isNotEmpty()

    // The match ignores case and checks the name or the display path; an empty filter matches
    // every project.
    val matching = projects.filter { it.project.name.contains(filter, true) || it.project.displayPath.contains(filter, true) }
    val local = matching.filter { it.project.type != ProjectType.Space }
        .sortedWith(compareBy({ !it.project.favorite }, ProjectsListSortKey::invoke))
    // A team-service project joins an instance's section only if one of its VCS entries maps to
    // that instance's domain, so one matching no connected instance is shown nowhere. Instances
    // with no matching projects get no section.
    val spaceLists = spaceInstances.map { instance ->
        instance to matching.filter { it.project.type == ProjectType.Space && isClonedFromSpace(listOf(it), listOf(instance.domain), ClonedSpaceDomain) }
            .sortedWith(compareBy(SortSpaceProjectsSelector))
    }.filter { it.second.isNotEmpty() }
    openingStates.rememberResettableListState(local)
    // hovered is null when nothing or a section project is under the pointer, since only local
    // rows report hover.
    val hovered = local.find { it.key == hoveredKey }

    // With neither local projects nor sections, only the message is shown.
    if (local.isEmpty() && spaceLists.isEmpty()) {
        NoProjectsMessage()
        return
    }

    // A list's fold is kept per domain; while filtering, a click folds it only for as long as the filter stays.
    val listStates = spaceLists.map { (instance, _) ->
        key(instance.domain) {
            // A domain missing from storage counts as folded.
            val kept = storage.value.displayProjectLists[instance.domain] == true
            // The first state is created again whenever the stored value changes, so storage
            // overrides local clicks. The second is created again for each new filter and starts
            // expanded.
            remember(kept) { mutableStateOf(kept) } to remember(filter) { mutableStateOf(true) }
        }
    }
    // runningFold starts at local.size, the first header's row index, and each section adds its
    // header plus, when expanded, the text row and its projects. Three local projects, an expanded
    // section of two, then a folded one give [3, 7, 8].
    val headerIndexes = spaceLists.indices.runningFold(local.size) { index, list ->
        val expanded = if (listIsFiltered) listStates[list].second.value else listStates[list].first.value
        index + 1 + if (expanded) 1 + spaceLists[list].second.size else 0
    }

    // Keyed on the requested domain and the section count, so the effect runs again once the
    // sections arrive after the request.
    LaunchedEffect(browseSpaceProjects, spaceLists.size) {
        val list = spaceLists.indexOfFirst { it.first.domain == browseSpaceProjects }
        // When the domain has no section, nothing scrolls and the callback is not called, so the
        // request stays pending.
        if (list >= 0) {
            // This scrolls to the section's header row, using the indexes of the composition that
            // launched the effect.
            lazyListState.animateScrollToItem(headerIndexes[list])
            onBrowseSpaceProjectsShown()
        }
    }

    // The subscription is keyed on the hovered entry (Unit when there is none), and with nothing
    // hovered the block adds no shortcut.
    DisposableShortcutSubscription(hovered ?: Unit) {
        val entry = hovered ?: return@DisposableShortcutSubscription
        // Hiding and favouriting both go through settings by the project's full path, not by its
        // key.
        addShortcut(projectHide) { settingsManager.settings.update { it.markProjectHidden(entry.project.fullPath, true) } }
        addShortcut(projectAddToFavorites) {
            // The flag is negated as it was when this block ran, not as it is at the key press.
            settingsManager.settings.update { it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite) }
        }
    }

    VerticalScrollable(rememberScrollbarAdapter(lazyListState), Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), lazyListState) {
            // Rows are keyed by entry.key, so each row's state follows its project when the order
            // changes.
            items(local, key = { it.key }) { entry ->
                val openingState = openingStates.getOrPut(entry, scope)
                ProjectItem(
                    entry,
                    spaceInstanceDomains,
                    openingState.value,
                    current = hoveredKey == entry.key,
                    onHover = { inside -> hoveredKey = if (inside) entry.key else hoveredKey?.takeIf { it != entry.key } },
                    onClick = OpenProjectAction(entry, openingState, onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched),
                    onFavoriteClick = {
                        settingsManager.settings.update { it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite) }
                    },
                    onMenuSelect = ProjectMenuOnClick(settingsManager, entry),
                )
            }
            spaceLists.forEachIndexed { list, (instance, spaceProjects) ->
                val (kept, filtered) = listStates[list]
                // The header item is keyed by domain, and lazy list keys must be unique, so no
                // project key may equal a domain.
                item(key = instance.domain) {
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable(onClick = if (listIsFiltered) ToggleExpandedAction(filtered) else
                                ToggleListExpandedAction(scope, kept, instance.domain, storageManager, lazyListState, headerIndexes[list], storage))
                            .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(Modifier.weight(1f)) { OrganizationTitleItem(instance.name, i18n)() }
                        ComposableSingletonsProjectsListKt.expandLabel(this)
                    }
                }
                // This picks the same state as headerIndexes does, so the rows counted there match
                // the rows emitted here.
                if (if (listIsFiltered) filtered.value else kept.value) {
                    // This is the one extra row that headerIndexes counts for an expanded section.
                    item { ProjectsListSpaceText(spaceInstances, instance.domain, i18n, osIntegrationManager).Content() }
                    items(spaceProjects, key = { it.key }) { entry ->
                        LargeItem(
                            title = { ProjectsListTitleItem(entry, spaceInstanceDomains, i18n)(entry.project.name) },
                            modifier = Modifier.testTag(entry.key),
                            description = { SecondaryText(entry.project.displayPath) },
                            actions = {
                                ItemMenu(i18n.tr("Clone with"), entry.openItems.map { DropdownItem(it.title, it.key) }, onSelect = { key ->
                                    val tool = entry.openItems.first { it.key == key }
                                    val item = ToolEntryForCloning(ApplicationIdAndChannel(tool.applicationType, tool.channelId))
                                    applicationManager.launch { cloneMenuStart(entry.project, applicationManager, item) }
                                })
                            }
                        )
                    }
                }
            }
        }
    }
}

/** A project that a tool opened: a click opens it in its default tool; its menu picks that tool or hides it. */
@Composable
private fun ProjectItem(
    entry: ApplicationManagerModelProjectEntry,
    spaceInstanceDomains: List<String>,
    opening: Boolean,
    current: Boolean,
    onHover: (Boolean) -> Unit,
    onClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onMenuSelect: (String) -> Unit,
) {
    val i18n = LocalI18n.current
    // The one hint text serves both the tooltip and the favourite button.
    val hint = i18n.tr(if (entry.project.favorite) "Remove from favorites" else "Add to favorites")
    // The id of the hide item is absent from this source, as is the one that ProjectMenuOnClick compares.
    val menu = entry.openItems.map { item -> DropdownItem(item.key) { with(OpenItemRowContent(false, item, entry)) { invoke() } } } +
        DropdownItem.delimiter + DropdownItem("") { with(HideDropdownItemContent(i18n)) { invoke() } }
    LargeItem(
        title = { ProjectsListTitleItem(entry, spaceInstanceDomains, i18n)(entry.project.name) },
        modifier = Modifier.testTag(entry.key).pointerMoveFilter(onEnter = { onHover(true); false }, onExit = { onHover(false); false }),
        onClick = onClick,
        description = { ProjectsListItemTitle(entry, spaceInstanceDomains, i18n).Content(entry.project.displayPath) },
        actions = {
            if (opening) Loader()
            TooltipArea({ ProjectTooltipContent(current, hint)() }) { ProjectFavoriteButton(entry, hint, onFavoriteClick)() }
            ItemMenu(i18n.tr("Open with"), menu, onSelect = onMenuSelect)
        }
    )
}

@Composable
private fun NoProjectsMessage() {
    // The message is centred in the whole area the list would take.
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(LocalI18n.current.tr("No projects"), style = MaterialTheme.typography.subtitle1)
    }
}

/** Opens [project] in its default tool (the first that can open it, without one), its launcher given the project's path. */
internal fun openProject(
    onProjectLaunching: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
    project: ApplicationManagerModelProjectEntry,
    generator: FusEnums.UIGenerator,
) {
    // The first open item is used when the default key matches none; with no open items nothing
    // happens and neither callback runs.
    val item = project.openItems.firstOrNull { it.key == project.defaultOpenItemKey } ?: project.openItems.firstOrNull() ?: return
    // onProjectLaunching runs at once, before the coroutine starts; onProjectLaunched runs only
    // after startApplication returns, and not if it throws.
    onProjectLaunching()
    applicationManager.launch {
        // The statistics counter is written before the tool is started, so it is counted even if
        // the start fails.
        statisticsManager.logger.logVararg(Fus.Counters.UI.projects, ServicesListProjectsTabAction(generator))
        // The project's full path is passed to the tool as its only argument.
        applicationManager.startApplication(item.applicationType, item.channelId, listOf(project.project.fullPath))
        onProjectLaunched()
    }
}

/** Whether a repository of [projects] is on one of the team-service instances of [domains]; [domainOf] tells its domain. */
internal fun isClonedFromSpace(
    projects: List<ApplicationManagerModelProjectEntry>,
    domains: List<String>,
    domainOf: (VcsInfo?) -> String?,
): Boolean = projects.any { entry -> entry.project.vcsInfo.any { domainOf(it) in domains } }

/** A tool that clones a repository. */
data class ToolEntryForCloning(val applicationIdAndChannel: ApplicationIdAndChannel)

/**
 * The fold helpers read and write the value directly, so a Compose caller is recomposed by the
 * read.
 */
internal fun isExpanded(state: State<Boolean>) = state.value

internal fun setExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}
