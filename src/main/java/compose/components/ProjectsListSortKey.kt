/*
 * Uses a project entry's display path as the comparable key for sorting entries.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal object ProjectsListSortKey {

    operator fun invoke(entry: ApplicationManagerModelProjectEntry): Comparable<*>? {
        return entry.project.displayPath
    }
}
