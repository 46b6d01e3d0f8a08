package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal object ProjectsListSortKey {

    operator fun invoke(it: ApplicationManagerModelProjectEntry): Comparable<*>? {
        return it.project.displayPath
    }
}
