package views

import androidx.compose.runtime.MutableState

internal class ClearBrowseSpaceProjects(
    private val browseSpaceProjectsStateDelegate: MutableState<String?>
) : () -> Unit {

    override operator fun invoke() {
        browseSpaceProjectsStateDelegate.value = null
    }
}
