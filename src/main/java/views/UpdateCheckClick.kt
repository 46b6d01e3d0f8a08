/*
 * A click callback that launches the update coroutine in the update manager's own scope and
 * returns at once.
 */
package views

import com.jetbrains.toolbox.UpdateManager
import kotlinx.coroutines.launch

// Starts the program's own update
class UpdateCheckClick(private val updateManager: UpdateManager) : () -> Unit {
    override fun invoke() {
        updateManager.launch { UpdateCheckCoroutine(updateManager)() }
    }
}
