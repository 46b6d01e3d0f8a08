package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

// Sort key for space projects: the project name.
internal object SortSpaceProjectsSelector: (ApplicationManagerModelProjectEntry) -> Comparable<*>? {
    override fun invoke(entry: ApplicationManagerModelProjectEntry): Comparable<*>? {
            return entry.project.name
        }
}
