/*
 * Defines a gift icon button whose click handler does three things. It logs a whatsNew open event,
 * then navigates to the what's-new screen for currentFeedItem. Unless the build is a snapshot, it
 * then writes Build.version into the stored state.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.gift
import navigation.Screen

class UpdateInfoButton(
    private val contentDescription: String,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val currentFeedItem: RemoteFeedItem,
    private val storageManager: StorageManager,
    private val selfUpdates: UpdateInfo
) {
    @Composable
    operator fun invoke() {
        IconButton(
            Icon.gift,
            2.25.unit,
            3.unit,
            contentDescription,
            {
                // The event is tagged with the current self version, mouse generator and header
                // source.
                statisticsManager.logger.logVararg(UI.whatsNew) {
                    action = UIAction.OPEN
                    generator = UIGenerator.MOUSE
                    withSelf(selfUpdates.current)
                    source = UISource.HEADER
                }
                navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
                // Snapshot builds leave the stored version untouched.
                if (!Build.isSNAPSHOT) {
                    // The loop rereads the state and retries until compareAndSet succeeds, so a
                    // concurrent write is never overwritten by a stale copy.
                    do {
                        val storage = storageManager.storage.value
                    } while (!storageManager.storage.compareAndSet(
                            expect = storage,
                            update = storage.copy(version = Build.version)
                        ))
                }
            },
        )
    }
}
