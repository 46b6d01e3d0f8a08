package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.ComposeUiTest
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey
import java.awt.Frame
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.io.File
import navigation.Screen

/** A window without a screen: it keeps the shortcuts that the content registers. */
class TestWindow : ApplicationWindow {
    /**
     * Shortcuts are added and removed as the content enters and leaves composition. What is left
     * is the set that is registered right now.
     */
    val shortcuts = mutableListOf<Shortcut>()
    override val window: Frame? = null
    /**
     * There is no native window, so the handle is zero and window is null.
     */
    override val handle: Long = 0
    override val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean> = mutableMapOf()
    /**
     * There is no real focus to protect, so the action simply runs at once.
     */
    override fun preventWindowFocusLoss(action: () -> Unit) = action()
    /**
     * Returns the Shortcut it made, so that the same object can later be passed to removeShortcut.
     */
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) =
        Shortcut(hotkey, onPreviewEvent, action).also { shortcuts += it }

    override fun removeShortcut(shortcut: Shortcut) {
        shortcuts -= shortcut
    }

    /**
     * Runs the action of the first matching shortcut only. It throws NoSuchElementException when
     * none is registered, so a missing registration fails the test immediately.
     */
    fun press(hotkey: Hotkey) = shortcuts.first { it.hotkey == hotkey }.action()
}

@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
/** Composes the window's real root content, as the program does when the window opens. */
fun ComposeUiTest.showContent(window: ToolboxWindow, appWindow: ApplicationWindow = TestWindow()) {
    setContent {
        // The registry starts with no saved values and accepts every value offered, so each window
        // starts without restored UI state.
        window.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, Screen.Main, appWindow)
    }
    // waitForIdle makes the first composition finish before the caller reads the navigator.
    waitForIdle()
}

/** Waits until [actual] gives [expected]: the navigator publishes its state on the Swing thread. */
fun <T> eventually(expected: T, actual: () -> T): T {
    // Polls every 20 ms for up to 5 seconds. It never fails by itself: on timeout it returns the
    // last value, and the caller's assert reports the mismatch.
    val end = System.currentTimeMillis() + 5_000
    while (actual() != expected && System.currentTimeMillis() < end) Thread.sleep(20)
    return actual()
}

/** A data folder whose onboarding is finished and whose agreement is accepted, so the window opens on the main screen. */
fun agreedDataDir(dataDir: File): File = dataDir.also {
    // Both managers write to the folder as soon as the values are set, so a window created
    // afterwards sees them.
    OnboardingManagerImpl(it).technicalOnboardingFinished.value = true
    EndUserAgreementManagerImpl(it).accepted = true
}
