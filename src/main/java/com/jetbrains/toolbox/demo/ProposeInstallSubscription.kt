/*
 * Acts as a function object: invoking it with a DisposableEffectScope registers a navigation
 * callback with the window's feedjet manager and returns the Subscription from that call.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

import navigation.Screen

/**
 * Opens the install proposal screen for each item that [ToolboxWindow.feedjetManager] proposes.
 */
internal class ProposeInstallSubscription(private val window: ToolboxWindow) : (DisposableEffectScope) -> Subscription<RemoteFeedItem> {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        // Each call of the callback navigates to a ProposeInstall screen carrying the reported
        // feed item.
        return window.feedjetManager.proposeInstallItem { feedItem ->
            window.navigator.navigate(Screen.ProposeInstall(feedItem))
        }
    }
}
