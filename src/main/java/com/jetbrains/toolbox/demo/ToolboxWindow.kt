/*
 * Builds, shows and hides the app's single Compose desktop window, keeping at most one
 * ComposeWindow in myWindow and building a new one whenever the previous one has been disposed.
 * show records timing and location and queues showOnEdt on the Swing event thread, which toggles,
 * repositions or raises the existing window, or calls create to build one sized and placed by
 * fitWindowIntoScreen and getDisplaySize. The onFocusLost callback given to
 * ToolboxWindowFocusListener calls hideWindow, which hides at once, saves composition state into
 * savedState for the next window and schedules the dispose in closeWindowJob, which a later
 * showOnEdt cancels. ToolboxWindowContent picks the first screen, sets up the navigator,
 * subscriptions and shortcuts, and MainContent hands the managers to the screens through
 * composition locals. ComposeApplicationWindow routes key events to the registered shortcuts.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.checkForUpdates
import compose.navigation.navigateBack
import compose.navigation.navigateToKitchenSink
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.MouseInfo
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import jewel.JewelTheme
import jewel.darkTheme
import jewel.lightTheme
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory
import unnamed.APP_WINDOW_HEIGHT
import unnamed.APP_WINDOW_HEIGHT_SCREEN_RATIO
import unnamed.APP_WINDOW_WIDTH
import unnamed.DisposableSignalSubscription

/**
 * Acts as its own CoroutineScope, so the launch calls in hideWindow and in the shortcuts run in
 * the context below. onWindowShown receives the navigator when the window is shown or gains focus,
 * and onWindowHidden runs each time hideWindow hides a visible window.
 */
class ToolboxWindow(
    private val onWindowShown: (Navigator) -> Unit,
    private val onWindowHidden: () -> Unit,
    private val themeManager: ThemeManager,
    internal val applicationManager: ApplicationManager,
    internal val projectsManager: ProjectsManager,
    private val accountManager: AccountManager,
    private val updateManager: UpdateManager,
    private val diskUsage: ApplicationDiskUsage,
    private val osIntegrationManager: OSIntegrationManager,
    private val snackbarManager: SnackbarManagerImpl,
    private val settingsManager: SettingsManager,
    internal val storageManager: StorageManager,
    internal val feedjetManager: FeedjetManager,
    private val endUserAgreementManager: EndUserAgreementManager,
    private val resourceLoader: ExternalResourceLoader,
    internal val statisticsManager: StatisticsManager,
    private val enterpriseConfigManager: EnterpriseConfigManager,
    internal val enterpriseInviteManager: EnterpriseInvitationManager,
    private val serviceManager: ServiceManager,
    private val onboardingManager: OnboardingManager
) : CoroutineScope {
    /**
     * Each read builds a fresh SupervisorJob on Dispatchers.IO, so coroutines launched here share
     * no parent job and are cancelled one by one, as closeWindowJob is; launches that name
     * Dispatchers.Swing replace only the dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Outlives each ComposeWindow: onFocusLost copies the registry's saved values into it and
     * create seeds the next SaveableStateRegistry from it, so rememberSaveable values come back
     * when the window is rebuilt.
     */
    private val savedState = mutableMapOf<String, List<Any?>>()

    /**
     * Point.zero means no position is known, which makes fitWindowIntoScreen use the display under
     * the mouse pointer; only show with a non-zero location changes it.
     */
    private var lastKnownLocation: Point = Point.zero
    /**
     * Time in ms of the last show request or focus-loss hide; on Windows, show drops a non-forced
     * request that arrives less than 250 ms after it.
     */
    private var lastShowStateChange: Long = 0
    private var focusListener: ToolboxWindowFocusListener? = null
    /**
     * Pending delayed dispose from hideWindow; showOnEdt and the next hideWindow cancel it first,
     * so at most one is pending and a window shown again is not disposed by an old job.
     */
    private var closeWindowJob: Job? = null

    private var composeApplicationWindow: ComposeApplicationWindow? = null
    private var myWindow: ComposeWindow? = null
    /**
     * Assigned during the composition of ToolboxWindowContent; onFocusGained and showOnEdt read
     * it, so reading it before that composition throws UninitializedPropertyAccessException.
     */
    lateinit var navigator: NavigatorImpl
    /**
     * Loaded once per ToolboxWindow through the context class loader; any failure is logged and
     * leaves the icon null, which create still assigns as the window icon.
     */
    private val icon: BufferedImage? = try {
        Thread.currentThread().contextClassLoader.getResourceAsStream(STRINGS[29]).use { ImageIO.read(it) }
    } catch (t: Throwable) {
        Logger.error(t)
        null
    }

    private var dummyComponent: JFrame? = null

    /**
     * Builds a new ComposeWindow and makes it current; showOnEdt calls it only when myWindow is
     * null, which is the case at first and again after hideWindow's delayed job has disposed the
     * window.
     */
    fun create(initialScreen: Screen = Screen.Main) {
        // invisible helper frame, created once
        if (dummyComponent == null) {
            dummyComponent = JFrame()
            dummyComponent?.defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE
            dummyComponent?.size = java.awt.Dimension(0, 0)
            dummyComponent?.location = java.awt.Point(-1000000, -1000000)
            dummyComponent?.isVisible = false
        }

        // With lastKnownLocation still Point.zero, size and position come from the display under
        // the mouse pointer.
        val (windowSize, windowPosition) = fitWindowIntoScreen(lastKnownLocation)
        val settings = settingsManager.settings.value
        val uiSettings = settings.ui

        val window = ComposeWindow()
        window.title = STRINGS[43]
        window.iconImage = icon
        window.isResizable = false
        // Window mode keeps the system title bar; without it the window is undecorated, except on
        // macOS, where it stays decorated.
        window.isUndecorated = !OS.isMac && !uiSettings.windowMode
        window.setSize(windowSize.width, windowSize.height)
        window.location = java.awt.Point(windowPosition.x, windowPosition.y)
        window.defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE

        val color = if (themeManager.isDarkTheme) {
            darkTheme.background
        } else {
            lightTheme.background
        }

        // Matches the AWT background to the Jewel theme's background colour, copying its red,
        // green, blue and alpha components.
        window.background = java.awt.Color(color.red, color.green, color.blue, color.alpha)

        // Restores from savedState, and the lambda accepts every value as saveable, so performSave
        // returns all that rememberSaveable registered.
        val saveableStateRegistry = SaveableStateRegistry(savedState) { true }

        val onFocusGained: (ComposeWindow) -> Unit = { _ ->
            onWindowShown(navigator)
        }

        // Hides first, then stamps the time that the Windows check in show compares against, then
        // snapshots composition state so the next create can restore it after this window is
        // disposed.
        val onFocusLost: (ComposeWindow) -> Unit = { window ->
            hideWindow(window)
            lastShowStateChange = System.currentTimeMillis()
            savedState.putAll(saveableStateRegistry.performSave())
        }
        // windowMode is read once here, so a changed setting reaches the listener only when a new
        // window is created.
        focusListener =
            ToolboxWindowFocusListener(uiSettings.windowMode, onFocusGained, onFocusLost)
        window.addWindowFocusListener(focusListener)

        // Closing goes through the same delayed hide as focus loss instead of disposing at once;
        // ComposeApplicationWindow adds its own closing listener that clears its shortcuts.
        window.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent?) {
                hideWindow(window)
            }
        })
        window.isAutoRequestFocus = true

        // Setting the preferred size before pack makes pack keep the computed size instead of
        // sizing to the content.
        window.preferredSize = java.awt.Dimension(windowSize.width, windowSize.height)
        window.pack()

        // macOS gets the platform setup both before the window is shown and again afterwards;
        // other systems get it only afterwards.
        if (OS.isMac) {
            setupWindowPlatformSpecific(window, uiSettings.windowMode)
        }

        val appWindow = ComposeApplicationWindow(window, focusListener)

        // Preview key events reach shortcuts registered with onPreviewEvent first; onKeyEvent then
        // handles the others and falls back to defaultKeyAction.
        window.setContent(
            onPreviewKeyEvent = { appWindow.onPreviewKeyEvent(it) },
            onKeyEvent = { appWindow.onKeyEvent(it) }
        ) {
            ToolboxWindowContent(saveableStateRegistry, initialScreen, appWindow)
        }
        composeApplicationWindow = appWindow

        // Location and size are applied again once the window is visible, so the final bounds are
        // those from fitWindowIntoScreen.
        window.isVisible = true
        window.location = java.awt.Point(windowPosition.x, windowPosition.y)
        window.size = java.awt.Dimension(windowSize.width, windowSize.height)
        window.toFront()

        setupWindowPlatformSpecific(window, uiSettings.windowMode)

        Logger.info(STRINGS[2] + window.renderApi)

        // Stored only at the end; while it is null, showOnEdt would call create rather than reuse
        // a window.
        myWindow = window
    }

    /**
     * Null when there is no pointer info or the lookup throws, as MouseInfo does in a headless
     * environment; fitWindowIntoScreen then falls back to Point.zero.
     */
    private fun getMouseLocation(): Point? = try {
        MouseInfo.getPointerInfo()?.location?.let { mousePos -> Point(mousePos.x, mousePos.y) }
    } catch (t: Throwable) {
        null
    }

    /**
     * Returns the window size and a top-left position clamped into the work area of the chosen
     * display, that is its bounds minus the screen insets.
     */
    private fun fitWindowIntoScreen(location: Point): Pair<IntSize, IntOffset> {
        // A known location picks the display that contains it; otherwise the display under the
        // pointer, or the one containing 0,0, with getDisplaySize falling back to the first
        // display.
        val (displaySize, insets) = if (location == Point.zero) {
            getDisplaySize(getMouseLocation() ?: Point.zero)
        } else {
            getDisplaySize(location)
        }

        val windowWidth = APP_WINDOW_WIDTH
        val maxWindowHeight = APP_WINDOW_HEIGHT
        // Width is always APP_WINDOW_WIDTH; height is the display height times
        // APP_WINDOW_HEIGHT_SCREEN_RATIO, truncated and capped at APP_WINDOW_HEIGHT, or
        // APP_WINDOW_HEIGHT alone when no display was found.
        val windowSize = IntSize(windowWidth, displaySize?.let { min((it.height * APP_WINDOW_HEIGHT_SCREEN_RATIO).toInt(), maxWindowHeight) } ?: maxWindowHeight)
        // With no known location the target is the display's right edge, at its bottom on Windows
        // and its top elsewhere; the clamp below pulls it into the work area, which gives the
        // bottom-right or top-right corner.
        val locationOverride = if (location == Point.zero && displaySize != null) {
            if (OS.isWindows) {
                Point(displaySize.let{it.x + it.width}, displaySize.let{it.y + it.height})
            } else {
                Point(displaySize.let{it.x + it.width}, displaySize.let{it.y})
            }
        } else {
            location
        }
        // Example: a 1920x1080 display at 0,0 with a 40 px bottom inset and a 400x700 window turns
        // the Windows target 1920,1080 into x 1520 (1920-0-400) and y 340 (1080-40-700). Without a
        // display the raw location is used unclamped.
        val displayPos = displaySize?.let { ds ->
            IntOffset(
                locationOverride.x.coerceIn(ds.x + insets.left, ds.x + ds.width - insets.right - windowSize.width),
                locationOverride.y.coerceIn(ds.y + insets.top, ds.y + ds.height - insets.bottom - windowSize.height)
            )
        } ?: IntOffset(location.x, location.y)

        Logger.info(STRINGS[6] + windowSize + STRINGS[42] + location + STRINGS[47] + displayPos)
        return windowSize to displayPos
    }

    /**
     * Forced show: skips the Windows time check and, in showOnEdt, never toggles a visible window
     * closed.
     */
    fun show(screen: Screen = Screen.Main) {
        show(initialScreen = screen, force = true)
    }

    /**
     * Hides and disposes on the Swing event thread right away, without hideWindow's delay, field
     * reset or onWindowHidden callback.
     */
    fun hideAndDispose() {
        if(myWindow != null) {
            SwingUtilities.invokeLater {
                myWindow?.isVisible = false
                myWindow?.dispose()
            }
        }
    }

    /**
     * Callable from any thread: records timing and location here, then does the window work on the
     * Swing event thread. Example on Windows: a hide at t=1000 and a non-forced show at t=1180
     * gives elapsedMs 180, so the request is dropped and lastShowStateChange keeps 1000.
     */
    fun show(location: Point = Point.zero, initialScreen: Screen = Screen.Main, force: Boolean = false) {
        val now = System.currentTimeMillis()
        val elapsedMs = now - lastShowStateChange

        if (OS.isWindows) {
            if (elapsedMs < 250 && !force) {
                Logger.info(STRINGS[31] + elapsedMs + STRINGS[8])
                return
            }
        }

        lastShowStateChange = now
        // A zero location keeps the previous lastKnownLocation, so the window reopens where it was
        // last placed.
        if (location != Point.zero) {
            lastKnownLocation = location
        }
        SwingUtilities.invokeLater { showOnEdt(force, initialScreen) }
    }

    /**
     * Runs on the Swing event thread. Any pending dispose is cancelled first; then a non-forced
     * call on a visible window hides it, and every other case moves it to lastKnownLocation if
     * known, raises it and reports it. Without a window, create builds one.
     */
    private fun showOnEdt(force: Boolean, initialScreen: Screen) {
        val window = myWindow
        if (window != null) {
            Logger.debug(STRINGS[30])

            closeWindowJob?.cancel()
            closeWindowJob = null
            if (!force && window.isVisible) {
                hideWindow(window)
            } else {
                // Size is recomputed as well, since the display holding that location may have a
                // different height.
                if (lastKnownLocation != Point.zero) {
                    val sizeAndPosition = fitWindowIntoScreen(lastKnownLocation)
                    window.setLocation(sizeAndPosition.second.x, sizeAndPosition.second.y)
                    window.setSize(sizeAndPosition.first.width, sizeAndPosition.first.height)
                }
                window.isVisible = true
                window.toFront()

                setupWindowPlatformSpecific(
                    window, settingsManager.settings.value.ui.windowMode)

                if (OS.isMac) {
                    NativeInteropMacOs.allowActivation()
                }
                onWindowShown(navigator)
            }
        } else {
            if (OS.isMac) {
                NativeInteropMacOs.allowActivation()
            }
            create(initialScreen)
            // In window mode onWindowShown is not called here; it runs through onFocusGained when
            // the focus listener invokes that callback.
            if (!settingsManager.settings.value.ui.windowMode) {
                onWindowShown(navigator)
            }
        }
    }

    /**
     * Hides at once and calls onWindowHidden, but disposes later: outside window mode the job
     * first waits reuseWindowTimeoutMillis, with negative values treated as 0, so a show within
     * that time cancels the job and reuses the same window.
     */
    private fun hideWindow(window: ComposeWindow) {
        Logger.info(STRINGS[26])
        // An already hidden window returns before the job is replaced, so a repeated hide does not
        // restart the countdown.
        if (!window.isVisible) {
            return
        }

        closeWindowJob?.cancel()
        // Example: with reuseWindowTimeoutMillis 5000, a focus loss at t=0 hides the window now
        // and disposes it near t=5000 unless showOnEdt cancels this job first; in window mode
        // there is no wait.
        closeWindowJob = launch(Dispatchers.Swing) {
            if (!settingsManager.settings.value.ui.windowMode) {
                delay(max(settingsManager.settings.value.internal.reuseWindowTimeoutMillis, 0L))
            }
            Logger.debug(HIDE_WINDOW_STRINGS[1])
            try {
                window.isVisible = false
                window.dispose()
            } catch (t: Throwable) {
                Logger.error(t, HIDE_WINDOW_STRINGS[2])
            }
            // The listener is detached and cleared so the next create installs a fresh one; errors
            // while removing it are ignored.
            if (focusListener != null) {
                try {
                    window.removeWindowFocusListener(focusListener)
                } catch (e: Throwable) {
                }
                focusListener = null
            }
            // The adapter is disposed too, dropping its shortcuts; a new window gets a new
            // adapter, and ToolboxWindowContent registers the shortcuts on it again.
            composeApplicationWindow?.dispose()
            composeApplicationWindow = null

            // Clearing myWindow is what makes the next showOnEdt call create instead of reusing
            // this window.
            myWindow = null
            closeWindowJob = null
            launch(Dispatchers.IO) {
            }
        }
        // Runs before the job body, which is queued on the Swing dispatcher, so the window
        // disappears at once even while the dispose waits.
        window.isVisible = false
        onWindowHidden()
        launch(Dispatchers.IO) {
            CollectGarbage()()
        }
    }

    /**
     * Links one ComposeWindow to the ApplicationWindow interface: holds the window until dispose,
     * keeps the shortcuts that the key handlers search in insertion order, and holds the focus
     * listener that preventWindowFocusLoss pauses.
     */
    class ComposeApplicationWindow(appWindow: ComposeWindow, private val focusListener: ToolboxWindowFocusListener?) :
        ApplicationWindow {
        private val shortcuts = mutableListOf<Shortcut>()
        /**
         * Fallback handlers per event type, used by onKeyEvent only when no non-preview shortcut
         * matched; this class never fills it.
         */
        override val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean> = mutableMapOf()

        /**
         * The closing listener runs only later, after _appWindow below has been initialised, and
         * then clears the shortcuts and the window reference.
         */
        init {
            appWindow.addWindowListener(object : WindowAdapter() {
                override fun windowClosing(e: WindowEvent) {
                    dispose()
                }
            })
        }

        private var _appWindow: ComposeWindow? = appWindow
        override val window: Frame?
            get() = _appWindow

        fun dispose() {
            shortcuts.clear()
            _appWindow = null
        }

        /**
         * Throws NullPointerException once dispose has cleared the window.
         */
        override val handle: Long
            get() = _appWindow!!.windowHandle

        /**
         * Only KeyDown events are matched; the first preview shortcut whose hotkey matches runs
         * and consumes the event, so of two shortcuts on one hotkey the one added first wins.
         */
        fun onPreviewKeyEvent(event: KeyEvent): Boolean {
            return if (event.type == KeyEventType.KeyDown) {
                val shortcut = shortcuts.firstOrNull { hk -> hk.hotkey.matches(event) && hk.isOnPreviewEvent }
                shortcut?.let { s ->
                    s.action()
                    true
                } ?: false
            } else false
        }

        /**
         * Matching non-preview shortcuts take precedence; other events of any type go to
         * defaultKeyAction, and with no handler for that type the event is not consumed.
         */
        fun onKeyEvent(event: KeyEvent): Boolean {
            if (event.type == KeyEventType.KeyDown) {
                val shortcut = shortcuts.firstOrNull { hk -> hk.hotkey.matches(event) && !hk.isOnPreviewEvent }
                shortcut?.let { s ->
                    s.action()
                    return true
                }
            }

            return defaultKeyAction[event.type]?.invoke(event) ?: false
        }

        /**
         * Re-enabling is queued on the Swing dispatcher in GlobalScope, so it still runs after the
         * window is disposed, and on Windows it waits a further 200 ms; focus changes the action
         * causes before that reach a disabled listener. Without a focus listener the action just
         * runs.
         */
        override fun preventWindowFocusLoss(action: () -> Unit) {
            focusListener?.let { focusListener ->
                // the focus listener is switched off while the action runs and switched on again afterwards
                focusListener.enabled = false
                action()
                GlobalScope.launch(Dispatchers.Swing) {
                    if (OS.isWindows) {
                        delay(200)
                    }
                    focusListener.enabled = true
                }
                return
            }
            action()
        }

        /**
         * Returns the Shortcut so the caller can pass it to removeShortcut, which removes its
         * first occurrence from the list.
         */
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
            val toAdd = Shortcut(hotkey, onPreviewEvent, action)
            shortcuts.add(toAdd)
            return toAdd
        }

        override fun removeShortcut(shortcut: Shortcut) {
            shortcuts.remove(shortcut)
        }
    }

    /**
     * Picks the screen configuration whose bounds contain the point, or else the first screen, and
     * returns its bounds with the screen insets. Any failure, including an empty screen list,
     * where first() throws, gives null bounds and zero insets, which fitWindowIntoScreen treats as
     * no display.
     */
    private fun getDisplaySize(location: Point): Pair<java.awt.Rectangle?, Insets> {
        return try {
            val graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment()
            val graphicsConfigs = graphicsEnv.screenDevices.map { it.defaultConfiguration }
            Logger.info(STRINGS[20] + graphicsConfigs.joinToString { it.bounds.toString() })
            val primaryDisplay = graphicsConfigs.firstOrNull { it.bounds.contains(location.x, location.y) } ?: graphicsConfigs.first()
            val bounds = primaryDisplay?.bounds

            val insets = if (primaryDisplay != null) Toolkit.getDefaultToolkit().getScreenInsets(primaryDisplay)
                ?: Insets(0, 0, 0, 0) else Insets(0, 0, 0, 0)

            Logger.info(STRINGS[40] + bounds + STRINGS[41] + insets + STRINGS[10] + location)
            bounds to insets
        } catch (e: Throwable) {
            Logger.warn(STRINGS[32] + e.message)
            null to Insets(0, 0, 0, 0)
        }
    }

    /**
     * Registers window-wide hotkeys on the given window; only navigateBack passes false for
     * onPreviewEvent, and the rest rely on addShortcut's default.
     */
    private fun addApplicationShortcuts(
        window: ApplicationWindow,
        navigator: Navigator,
        applicationManager: ApplicationManager,
        settingsManager: SettingsManager
    ) {
        window.addShortcut(navigateBack, false) {
            navigator.back()
        }
        window.addShortcut(navigateToSettings) {
            statisticsManager.logger.logVararg(UI.selfSettings, OpenHotkeySettings)
            navigator.navigate(Screen.Settings())
        }
        // The kitchen-sink hotkey is added only for SNAPSHOT builds or when allowKitchenSink is on
        // at registration time; turning the setting on later adds nothing until a new window
        // registers its shortcuts.
        if (Build.isSNAPSHOT || settingsManager.settings.value.internal.allowKitchenSink) {
            window.addShortcut(navigateToKitchenSink) {
                navigator.navigate(Screen.KitchenSink)
            }
        }
        window.addShortcut(checkForUpdates) {
            // The update check and the quit run in this window's scope, so on Dispatchers.IO
            // rather than the event thread.
            launch {
                applicationManager.checkForUpdates()
            }
        }
        window.addShortcut(quitApp) {
            launch {
                ExitGracefully(this@ToolboxWindow)()
            }
        }
    }

    /**
     * Root composable of each window: installs the registry that restores savedState, chooses the
     * first screen, creates or restores the navigator, wires the subscriptions and shortcuts, then
     * renders MainContent in the Jewel theme.
     */
    @Composable
    fun ToolboxWindowContent(
        saveableStateRegistry: SaveableStateRegistry,
        initialScreen: Screen,
        composeApplicationWindow: ApplicationWindow
    ) {
        CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
            // Onboarding comes before the end user agreement and both override the requested
            // screen; with onboarding finished but the agreement not accepted, a request for
            // Settings still starts at EndUserAgreement.
            val beginningScreen = when {
                !onboardingManager.technicalOnboardingFinished.value -> Screen.Onboarding
                !endUserAgreementManager.accepted -> Screen.EndUserAgreement
                else -> initialScreen
            }
            // This assignment initialises the lateinit navigator; rememberSaveable returns the
            // same instance on recomposition, so beginningScreen is used only when the initializer
            // runs.
            navigator = rememberSaveable {
                NavigatorImpl(
                    beginningScreen,
                    storageManager,
                    onAfterTabChange = TabSelectedListener(this@ToolboxWindow),
                    onAfterNavigate = NavigationStatisticsLogger(this@ToolboxWindow)
                )
            }

            // Reruns whenever beginningScreen has a different value in a later composition.
            LaunchedEffect(beginningScreen) {
                ScreenNavigationOnStart(beginningScreen, this@ToolboxWindow).navigateToStart()
            }

            val toolsModel by applicationManager.state.collectAsState()
            val settingsState = settingsManager.settings.collectAsState()
            // The lambda reads settingsState.value, so the I18n is built for the locale of the
            // current settings.
            val uii18n by derivedStateOf(remember(settingsState) {
                {
                    I18nFactory.getI18n(
                        ToolboxWindow::class.java,
                        settingsState.value.ui.locale
                    )
                }
            })

            DisposableSignalSubscription(LicenseAgreementSubscription(this@ToolboxWindow))
            DisposableSignalSubscription(ProposeInstallSubscription(this@ToolboxWindow))
            val updateStatus by updateManager.status.collectAsState()

            // Keyed on the window, so shortcuts are added once per ComposeApplicationWindow rather
            // than on every recomposition.
            remember(composeApplicationWindow) {
                addApplicationShortcuts(
                    composeApplicationWindow,
                    navigator,
                    applicationManager,
                    settingsManager
                )
            }

            // The host state is kept with rememberSaveable and handed to snackbarManager on each
            // composition, so snackbars go to the window being composed.
            val scaffoldState: ScaffoldState =
                rememberScaffoldState(snackbarHostState = rememberSaveable {
                    SnackbarHostState()
                })
            snackbarManager.connect(scaffoldState.snackbarHostState)

            DisposableSignalSubscription(ProposeEnterpriseConfigSubscription(this@ToolboxWindow))

            JewelTheme(themeManager.isDarkTheme) {
                MainContent(
                    uii18n,
                    scaffoldState,
                    toolsModel,
                    updateStatus,
                    composeApplicationWindow
                )
            }
        }
    }

    /** The window's content: provides the managers to the screens and shows the current screen. */
    @Composable
    private fun MainContent(
        i18n: I18n,
        scaffoldState: ScaffoldState,
        toolsModel: ModelJson,
        updateStatus: UpdateInfo,
        applicationWindow: ApplicationWindow
    ) {
        // Screens read these managers through composition locals instead of parameters; only
        // content inside this provider sees these values.
        CompositionLocalProvider(
            LocalNavigator provides navigator,
            LocalApplicationWindow provides applicationWindow,
            LocalApplicationManager provides applicationManager,
            LocalProjectsManager provides projectsManager,
            LocalAccountManager provides accountManager,
            LocalOsIntegration provides osIntegrationManager,
            LocalSettingsManager provides settingsManager,
            LocalStorageManager provides storageManager,
            LocalUpdateManager provides updateManager,
            LocalDiskUsage provides diskUsage,
            LocalFeedjetManager provides feedjetManager,
            LocalThemeManager provides themeManager,
            LocalI18n provides i18n,
            LocalSnackbarManager provides snackbarManager,
            LocalExternalResourceLoader provides resourceLoader,
            LocalStatisticsManager provides statisticsManager,
            LocalEnterpriseConfigManager provides enterpriseConfigManager,
            LocalEnterpriseInviteManager provides enterpriseInviteManager,
            LocalServiceManager provides serviceManager,
            LocalEndUserAgreementManager provides endUserAgreementManager,
            LocalOnboardingManager provides onboardingManager,
        ) {
            Scaffold(scaffoldState = scaffoldState, snackbarHost = dismissableSnackbarHost) {
                // Collecting navigator.current inside the Scaffold body recomposes that body when
                // the current screen changes.
                val screen by navigator.current.collectAsState()
                ScreenView(screen, toolsModel, updateStatus)
            }
        }
    }

    /**
     * Holds the string tables used for the window title and log messages, and the routines that
     * fill them.
     */
    companion object {
        // encoded string table, decoded once when the class is loaded
        private val STRINGS: Array<String> = MutableList(48) { "" }.also {
            // Seven entries, matching the i % 7 indexing in decode.
            val mask = intArrayOf(96, 57, 28, 123, 124, 114, 86)
            decodeSegment("", 18, 126, mask, 0x56, it)
            decodeSegment("", 13, 95, mask, 0x56, it)
        }.toTypedArray()

        // encoded messages of the delayed window close, decoded on first use
        private val HIDE_WINDOW_STRINGS: Array<String> by lazy {
            MutableList(3) { "" }.also {
                decodeSegment("", 47, 91, intArrayOf(64, 82, 17, 54, 72, 25, 47), 0x2f, it)
            }.toTypedArray()
        }

        // each entry is prefixed by its length as a char, except the first one
        private fun decodeSegment(
            data: String,
            firstLength: Int,
            key: Int,
            mask: IntArray,
            shortXor: Int,
            out: MutableList<String>
        ) {
            // Walks data as consecutive chunks: the first is firstLength chars, each later one is
            // preceded by one char whose code is its length. Example: with firstLength 3 and data
            // of 8 chars, chars 0 to 2 are read, char 3 with code 4 gives the next length, chars 4
            // to 7 are read, and pos 8 ends the walk.
            var length = firstLength
            var pos = 0
            while (data.length > 0) {
                out.add(decode(data.substring(pos, pos + length), key, mask, shortXor))
                pos += length
                if (pos >= data.length) return
                length = data[pos].code
                pos++
            }
        }

        /**
         * Each char at index i is XORed with key xor mask[i % 7], so index 7 reuses the key of
         * index 0; a one-char chunk is XORed with shortXor beforehand as well.
         */
        private fun decode(chunk: String, key: Int, mask: IntArray, shortXor: Int): String {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor shortXor).toChar()
            }
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
            }
            // intern makes equal decoded texts share one String instance.
            return String(chars).intern()
        }
    }
}
