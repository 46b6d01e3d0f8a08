/*
 * Suspending callable that runs updateManager.update(false) when invoked.
 */
package views

import com.jetbrains.toolbox.UpdateManager

class UpdateCheckCoroutine(
    private val updateManager: UpdateManager
) {
    suspend operator fun invoke() {
        updateManager.update(false)
    }
}
