/*
 * Callable that clears the shared browseSpaceProjectsState by setting it to null on each call.
 */
package views

import androidx.compose.runtime.MutableState

internal class ClearBrowseSpaceProjects(
    private val browseSpaceProjectsState: MutableState<String?>
) : () -> Unit {

    override operator fun invoke() {
        browseSpaceProjectsState.value = null
    }
}
