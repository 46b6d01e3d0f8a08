/*
 * Draws callouts, which are popups with an arrow pointing at an anchor element, and onboarding
 * callouts built on them. Callout waits before composing a Popup placed by
 * CalloutPositionProvider, then fades it in. If the popup is partly hidden in the enclosing
 * vertical scroll container, it scrolls the popup toward the container's centre. From then on it
 * dismisses itself once a quarter or more of its height is hidden. OnboardingCallout asks the
 * onboarding manager whether its step is the first unprocessed one of its context, and if so wraps
 * Callout with a confirm button that stores the step as processed. The step callouts below pass
 * fixed alignments and translated strings read by index from string tables.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider

import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.AvailableTools
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.FirstIDEInstalled
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.ProjectsDetected
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.Services

import components.layout.LocalVerticalScrollableRect
import components.layout.LocalVerticalScrollableState

import compose.components.ArrowAlignment.Center
import compose.components.ArrowAlignment.End
import compose.components.ArrowAlignment.Start
import compose.components.CalloutAlignment.Bottom
import compose.components.decorations.defaultTween
import compose.jewel.HotkeyEffect
import compose.navigation.navigateBack

import jewel.Button
import jewel.dialogText
import jewel.unit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import unnamed.CALLOUT_BACKGROUND
import unnamed.CALLOUT_TEXT_COLOR

/**
 * Width of the arrow's base, in dp; the arrow box is half this deep.
 */
private val DefaultArrowWidth = 24.dp
/** Minimum width and height of the callout content: the arrow with one arrow width on each side. */
internal val DefaultPaddedArrowWidth = DefaultArrowWidth * 3f
/**
 * Gap between the anchor and the callout when no offset is given; only x is used for Start and End
 * callouts, and only y for Top and Bottom ones.
 */
internal val DefaultOffset = 2.dp

/**
 * Delay in milliseconds between the callout entering composition and its popup being composed.
 */
private const val RenderCalloutTimeout = 500L
/**
 * Duration in milliseconds of the scroll that brings a partly hidden callout toward the
 * container's centre.
 */
private const val ScrollToCalloutDuration = 750
/**
 * Extra wait in milliseconds after that scroll, during which the hidden check stays off.
 */
private const val RevealCalloutDuration = 1000
/**
 * Hidden share of the callout's height, in percent, at which a live callout dismisses itself;
 * exactly 25 already dismisses.
 */
private const val CalloutHiddenPercentsThreshold = 25

/** Where the callout opens, seen from the element it points at. */
enum class CalloutAlignment { Top, Bottom, Start, End }

/** Where along the callout's edge its arrow sits. */
enum class ArrowAlignment(val horizontalAlignment: Alignment.Horizontal, val verticalAlignment: Alignment.Vertical) {
    /**
     * Each entry pairs the horizontal alignment used when the arrow row sits in a Column (Top and
     * Bottom callouts) with the vertical one used in a Row (Start and End callouts).
     */
    Start(Alignment.Start, Alignment.Top),
    Center(Alignment.CenterHorizontally, Alignment.CenterVertically),
    End(Alignment.End, Alignment.Bottom),
}

/** What an onboarding callout's content may do: store its step as processed, which takes the callout away. */
interface OnboardingCalloutScope {
    /**
     * In OnboardingCallout this hands the step to the onboarding manager; a processed step's
     * callout returns early and so leaves the screen.
     */
    fun saveStep()
}

/**
 * Reading this outside an onboarding callout throws with the message below; being static, a new
 * value recomposes the whole subtree that reads it.
 */
val LocalOnboardingCalloutScope = staticCompositionLocalOf<OnboardingCalloutScope> {
    error("No OnboardingCalloutScope provided")
}

/**
 * Places the callout next to its anchor on the side given by [calloutAlignment], so that its arrow (placed by
 * [arrowAlignment]) points at the anchor's centre, [offset] away from it (or [DefaultOffset]).
 */
class CalloutPositionProvider(
    private val calloutAlignment: CalloutAlignment?,
    private val arrowAlignment: ArrowAlignment?,
    private val density: Density,
    private val offset: DpOffset,
) : PopupPositionProvider {
    /**
     * Returns the popup's top-left corner: it sits beside the anchor on the chosen side, is slid
     * along that side so the arrow centre meets the anchor centre, and is clamped into the window.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = with(density) {
        // An unspecified offset means DefaultOffset on both axes, converted to whole pixels with
        // the current density.
        val dx = (if (offset == DpOffset.Unspecified) DefaultOffset else offset.x).roundToPx()
        val dy = (if (offset == DpOffset.Unspecified) DefaultOffset else offset.y).roundToPx()
        // Distance from the callout's edge to the arrow centre: TopArrow and StartArrow pad the
        // arrow by one width, so its centre lies 1.5 widths in (36dp), half of
        // DefaultPaddedArrowWidth.
        val arrowCenter = (DefaultPaddedArrowWidth / 2).roundToPx()
        val center = anchorBounds.center
        // Start coordinate along the callout's edge that puts the arrow centre on anchor; at
        // density 1 with anchor 200 and size 200 it gives 164 for Start, 36 for End and 100 for
        // Center or null.
        fun along(size: Int, anchor: Int) = when (arrowAlignment) {
            ArrowAlignment.Start -> anchor - arrowCenter
            ArrowAlignment.End -> anchor - size + arrowCenter
            else -> anchor - size / 2
        }
        // Top puts the callout's bottom dy above the anchor and Bottom puts its top dy below;
        // Start and End do the same on x with dx. A null alignment uses the anchor's top-left
        // corner.
        val position = when (calloutAlignment) {
            CalloutAlignment.Top -> IntOffset(along(popupContentSize.width, center.x), anchorBounds.top - popupContentSize.height - dy)
            CalloutAlignment.Bottom -> IntOffset(along(popupContentSize.width, center.x), anchorBounds.bottom + dy)
            CalloutAlignment.Start -> IntOffset(anchorBounds.left - popupContentSize.width - dx, along(popupContentSize.height, center.y))
            CalloutAlignment.End -> IntOffset(anchorBounds.right + dx, along(popupContentSize.height, center.y))
            null -> anchorBounds.topLeft
        }
        // The upper bound is floored at 0, so a popup larger than the window is pinned to the left
        // or top edge; window width 800, popup 300 and x 600 gives 500.
        IntOffset(
            position.x.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)),
            position.y.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0)),
        )
    }
}

/** Returns the percentage of the callout's height that lies outside the container. */
fun getHiddenPercents(calloutRect: Rect, containerRect: Rect? = null): Int {
    // Without a container, or with Rect.Zero, the callout counts as fully visible.
    if (containerRect == null || containerRect == Rect.Zero) return 0

    // Takes the larger overhang, above the container's top or below its bottom, as a share of the
    // callout's height. A callout from 80 to 180 in a container starting at 100 gives 20 / 100, so
    // 20; no positive overhang gives 0.
    return (containerRect.top - calloutRect.top)
        .coerceAtLeast(calloutRect.bottom - containerRect.bottom)
        .takeIf { it > 0f }
        ?.let { (it / calloutRect.height * 100).toInt() }
        ?: 0
}

/**
 * Renders the content of a callout using the callout text style, text color and background.
 *
 * @param content The content of the callout.
 */
@Composable
private fun CalloutContent(
    content: @Composable () -> Unit,
) {
    // Text and content inside pick up the callout style and colour from these locals, so callers
    // don't style each piece.
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.dialogText,
        LocalContentColor provides CALLOUT_TEXT_COLOR.current,
        LocalContentAlpha provides CALLOUT_TEXT_COLOR.current.alpha,
    ) {
        // Background comes before the size limits and padding, so the colour fills the padded
        // area. The minimum sizes keep room for the 72dp arrow row, and the width is capped at
        // 280dp.
        Box(
            modifier =
            Modifier
                .background(CALLOUT_BACKGROUND.current, RoundedCornerShape(0.5.unit))
                .sizeIn(
                    minWidth = DefaultPaddedArrowWidth,
                    minHeight = DefaultPaddedArrowWidth,
                    maxWidth = 280.dp,
                )
                .padding(2.unit),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

/** A callout in place, without a popup or an arrow; [content] is told whether it is the [mini] one. */
@Composable
fun miniCallout(mini: Boolean, content: @Composable (Boolean) -> Unit) = CalloutContent { content(mini) }

/**
 * Puts the header in a row with a gap below it, above the body.
 */
@Composable
private fun CalloutHeaderContent(header: @Composable (RowScope.() -> Unit)) {
    Row(
        modifier = Modifier
            .padding(bottom = 0.75.unit),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        header()
    }
}

/**
 * Shows [content] in a popup with an arrow, fades it in, scrolls it into view if needed
 * and calls [onDismissRequest] at most once.
 */
@Composable
fun Callout(
    calloutAlignment: CalloutAlignment? = CalloutAlignment.Bottom,
    arrowAlignment: ArrowAlignment? = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Unspecified,
    onDismissRequest: () -> Unit,
    header: (@Composable () -> Unit)? = null,
    confirmButton: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // These locals are read during composition; the scroll container's state may be null, and its
    // rect is compared with Rect.Zero before any scrolling.
    val density = LocalDensity.current
    val scrollableState = LocalVerticalScrollableState.current
    val scrollableRect = LocalVerticalScrollableRect.current

    // Keyed only on calloutAlignment; a new provider is built when it changes.
    val callOutPosProvider = remember(calloutAlignment) {
        CalloutPositionProvider(
            calloutAlignment = calloutAlignment,
            arrowAlignment = arrowAlignment,
            density = density,
            offset = offset
        )
    }

    // Opacity of the whole callout, arrow included; it starts invisible and is animated to 1 once
    // the popup exists.
    val alpha = remember { Animatable(0f) }
    // Bounds of the callout in root coordinates, updated on each placement and read by the scroll
    // step and the hidden check.
    val calloutRect = remember { mutableStateOf(Rect.Zero) }
    // Stays false during RenderCalloutTimeout, so no popup is composed or measured before then.
    val showCallout = remember { mutableStateOf(false) }
    // Set only after the fade-in and any scroll into view, so the callout can be partly hidden
    // while that scroll runs without being dismissed.
    val showCalloutContent = remember { mutableStateOf(false) }

    var triggeredDismiss by remember { mutableStateOf(false) }

    // The hotkey, the hidden check and disposal all call this, and onDismissRequest runs at most
    // once among them; remembered without keys, it holds the onDismissRequest of the first
    // composition.
    val finalOnDismissRequest = remember {
        {
            if (triggeredDismiss.not()) {
                triggeredDismiss = true
                onDismissRequest()
            }
        }
    }

    // Records the bounds on every placement; once the content is live, scrolling a quarter or more
    // of the callout out of the container dismisses it.
    val onGlobalPositioned =
        remember(calloutRect, showCalloutContent, scrollableRect, finalOnDismissRequest) {
            { layoutCoordinates: LayoutCoordinates ->
                calloutRect.value = layoutCoordinates.boundsInRoot()
                if (showCalloutContent.value) {
                    val hiddenPercentage = getHiddenPercents(calloutRect.value, scrollableRect)
                    if (hiddenPercentage >= CalloutHiddenPercentsThreshold) {
                        finalOnDismissRequest.invoke()
                    }
                }
            }
        }

    // Shared by all four layouts below: the alpha layer fades arrow and body together, and bounds
    // are measured on that same node.
    val calloutModifier = Modifier
        .graphicsLayer(alpha = alpha.value)
        .onGloballyPositioned(onGlobalPositioned)

    // Header row, body, then a spaced confirm button; any part passed as null is skipped.
    val fullContent: @Composable () -> Unit = {
        Column {
            if (header != null) CalloutHeaderContent { header() }
            content()
            if (confirmButton != null) {
                Spacer(Modifier.height(1.5.unit))
                confirmButton()
            }
        }
    }

    if (showCallout.value) {
        Popup(
            popupPositionProvider = callOutPosProvider
        ) {
            // The arrow goes on the side facing the anchor: after the body for Top and Start,
            // before it and rotated for Bottom and End. A null alignment draws nothing, and
            // arrowAlignment must be non-null for the other four.
            when (calloutAlignment) {
                CalloutAlignment.Top -> {
                    // The column's horizontal alignment slides the narrower arrow row to the same
                    // end that along() in CalloutPositionProvider assumed.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                        modifier = calloutModifier,
                        content = {
                            CalloutContent(fullContent)
                            TopArrow()
                        }
                    )
                }

                CalloutAlignment.Bottom -> {

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                        modifier = calloutModifier,
                        content = {
                            TopArrow(invert = true)
                            CalloutContent(fullContent)
                        }
                    )
                }

                CalloutAlignment.Start -> {
                    Row(
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                        horizontalArrangement = Arrangement.Start,
                        modifier = calloutModifier,
                        content = {
                            CalloutContent(fullContent)
                            StartArrow()
                        }
                    )
                }

                CalloutAlignment.End -> {
                    Row(
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                        horizontalArrangement = Arrangement.Start,
                        modifier = calloutModifier,
                        content = {

                            StartArrow(invert = true)
                            CalloutContent(fullContent)
                        }
                    )
                }

                else -> Unit

            }
        }
    }

    // Runs once per entry into composition: wait, compose the popup, fade in, scroll if needed,
    // then enable the hidden check.
    LaunchedEffect(Unit) {

        delay(RenderCalloutTimeout)

        showCallout.value = true
        // Suspends until the fade ends, so the scroll step below reads calloutRect only after the
        // fade has finished.
        alpha.animateTo(1f, defaultTween())
        // Scrolls only when a scroll container and its rect are both present.
        if (scrollableState != null && scrollableRect != Rect.Zero) {
            val hiddenPercentage = getHiddenPercents(calloutRect.value, scrollableRect)
            if (hiddenPercentage > 0) {
                val containerRectCenter = scrollableRect.center.y
                val calloutCenter = calloutRect.value.center.y
                // Positive when the callout's centre is below the container's centre; scrolling by
                // it brings the callout to the centre, so centres at 600 and 300 scroll by 300.
                val yDiff = calloutCenter - containerRectCenter
                scrollableState.animateScrollBy(
                    value = yDiff,
                    animationSpec = defaultTween(durationMillis = ScrollToCalloutDuration)
                )
                // Keeps showCalloutContent false for another second after the scroll, which keeps
                // the hidden check off during that time.
                delay(RevealCalloutDuration.toLong())
            }
        }

        // From here on, onGlobalPositioned dismisses the callout once it is hidden past the
        // threshold.
        showCalloutContent.value = true
    }

    DisposableEffect(Unit) {
        // Leaving composition counts as a dismissal, unless one was already made.
        onDispose {
            finalOnDismissRequest()
        }
    }

    // The navigateBack hotkey is bound to the same once-only dismissal.
    HotkeyEffect(navigateBack, finalOnDismissRequest)
}

// Arrow composables: the arrow box itself, and the top and start arrows
// that place it in a row or a column.

@Composable
private fun Arrow(
    direction: ArrowDirection,
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) {
    // Read as a bare number and turned back into dp below, so 24dp gives a 24 by 12 box for
    // ToBottom and 12 by 24 for ToRight.
    val arrowWidth = width.value.toInt()

    // The arrow is half as deep as it is wide along the direction it points to.
    val arrowSize: IntSize =
        when (direction) {
            ArrowDirection.ToBottom -> IntSize(arrowWidth, arrowWidth / 2)
            ArrowDirection.ToRight -> IntSize(arrowWidth / 2, arrowWidth)
        }

    // The rotation comes before background and size, so the drawn shape turns 180 degrees inside
    // its own box and faces the other way.
    Box(
        modifier =
            modifier
                .then(if (invert) Modifier.rotate(180f) else Modifier)
                .background(color = CALLOUT_BACKGROUND.current, shape = ArrowShape(direction))
                .size(arrowSize.width.dp, arrowSize.height.dp),
    )
}

/**
 * Pads the arrow by one width on each side, so the row is DefaultPaddedArrowWidth wide with the
 * arrow centre 1.5 widths from its start, as CalloutPositionProvider expects.
 */
@Composable
private fun TopArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) =
    Row(
        modifier.padding(horizontal = width),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) { Arrow(ArrowDirection.ToBottom, invert = invert, width = width) }

/**
 * Like TopArrow on the vertical axis, for callouts opening to the start or end.
 */
@Composable
private fun StartArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) =
    Column(
        modifier.padding(vertical = width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) { Arrow(ArrowDirection.ToRight, invert = invert, width = width) }

/**
 * Only index 1 is read, as the translation key of the confirm button's label.
 */
private val onboardingCalloutStrings: Array<String> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

/**
 * Shows the callout only while onboarding is unfinished, the step is unprocessed, and the step is
 * the first unprocessed one of its context. Confirming or dismissing it calls onGoClick, which
 * stores the step through saveStep.
 */
@Composable
public fun OnboardingCallout(
    step: InformationalOnboardingSteps,
    alignment: CalloutAlignment = CalloutAlignment.Bottom,
    arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Unspecified,
    header: String? = null,
    content: @Composable OnboardingCalloutScope.() -> Unit
) {
    val onboardingManager = LocalOnboardingManager.current
    val i18n = LocalI18n.current
    // Remembered once, so it keeps the manager and step of the first composition.
    val calloutScope = remember {
        object : OnboardingCalloutScope {
            override fun saveStep() {
                onboardingManager.saveProcessedInformationalStep(step)
            }
        }
    }

    // Collected as state, so finishing onboarding or processing this step recomposes and removes
    // the callout.
    val informationalOnboardingFinished = onboardingManager.informationalOnboardingFinished.collectAsState()
    if (informationalOnboardingFinished.value) {
        return
    }

    val processedSteps = onboardingManager.processedInformationalSteps.collectAsState()
    // Returning here also skips the registration effect at the end, so a finished onboarding or a
    // processed step never registers.
    if (processedSteps.value.contains(step.id)) {
        return
    }

    // Only the first unprocessed step of the same context is shown
    val unprocessedSteps = onboardingManager.unprocessedInformationalSteps.collectAsState()
    // The order of the unprocessed list decides which of several callouts in one context is shown;
    // the others draw nothing but still register.
    val stepToShow = unprocessedSteps.value.firstOrNull { it.context == step.context }
    // One handler for the confirm button and for dismissal, so both store the step.
    val onGoClick = remember {
        {
            calloutScope.saveStep()
        }
    }

    if (stepToShow == step) {
        Callout(
            onDismissRequest = onGoClick,
            calloutAlignment = alignment,
            arrowAlignment = arrowAlignment,
            offset = offset,
            header = header?.let { { Text(it) } },
            confirmButton = {
                Button(
                    text = i18n.tr(onboardingCalloutStrings[1]),
                    onClick = onGoClick,
                    isDefault = true
                )
            }
        ) {
            // Nested composables can reach the scope through LocalOnboardingCalloutScope, as well
            // as through the receiver of content.
            CompositionLocalProvider(LocalOnboardingCalloutScope provides calloutScope) {
                calloutScope.content()
            }
        }
    }

    // Runs after composition, and again only when a different step is passed.
    LaunchedEffect(step) {
        onboardingManager.registerUnprocessedInformationalStep(step)
    }
}

/**
 * Translation keys for the headers and texts of the step callouts below, read by index.
 */
private val strings: Array<String> = Array(33) { "" }

/**
 * Short form whose body is a single Text; the other parameters pass positionally to the main
 * overload, with calloutAlignment landing on alignment.
 */
@Composable
fun OnboardingCallout(
    step: InformationalOnboardingSteps,
    calloutAlignment: CalloutAlignment = Bottom,
    arrowAlignment: ArrowAlignment = Center,
    offset: DpOffset = DpOffset.Unspecified,
    header: String? = null,
    text: String,
) {
    OnboardingCallout(
        step,
        calloutAlignment,
        arrowAlignment,
        offset,
        header,
    ) {
        Text(text)
    }
}

/**
 * Each step callout below opens under its anchor and differs only in step, arrow position, offset
 * and string keys; this one puts the arrow at the start, 0.75 unit below the anchor.
 */
@Composable
fun AvailableToolsCallout() {
    val i18n = LocalI18n.current
    return OnboardingCallout(
        step = AvailableTools,
        calloutAlignment = Bottom,
        arrowAlignment = Start,
        offset = DpOffset(0.dp, 0.75.unit),
        header = i18n.tr(strings[17]),
        text = i18n.tr(strings[13]),
    )
}

/**
 * Arrow at the end, so the callout extends toward the start from the anchor, with the default gap.
 */
@Composable
fun FirstIDEInstalledCallout() {
    val i18n = LocalI18n.current
    return OnboardingCallout(
        step = FirstIDEInstalled,
        calloutAlignment = Bottom,
        arrowAlignment = End,
        header = i18n.tr(strings[26]),
        text = i18n.tr(strings[19]),
    )
}

@Composable
fun ProjectsDetectedCallout() {
    val i18n = LocalI18n.current
    return OnboardingCallout(
        step = ProjectsDetected,
        calloutAlignment = Bottom,
        arrowAlignment = Start,
        offset = DpOffset(0.dp, 1.unit),
        header = i18n.tr(strings[4]),
        text = i18n.tr(strings[5]),
    )
}

@Composable
fun ServicesCallout() {
    val i18n = LocalI18n.current
    return OnboardingCallout(
        step = Services,
        calloutAlignment = Bottom,
        arrowAlignment = Center,
        header = i18n.tr(strings[30]),
        offset = DpOffset(0.dp, 1.unit),
        text = i18n.tra(strings[32],
            strings[9] to strings[7]
        )
    )
}

/** Stores the callout's step as processed (its onboarding flag). */
internal fun OnboardingCalloutScope.setOnboardingFlag(scope: CoroutineScope) = saveStep()

/** Takes the callout away: the callout of a processed step is not shown. */
internal fun OnboardingCalloutScope.removeCallout(scope: CoroutineScope) = saveStep()

/** Nothing in this program shows a pulsing onboarding button: there is nothing to pulse. */
internal fun pulseOnboardingButton(scope: CoroutineScope, step: InformationalOnboardingSteps) = Unit

/**
 * Picks one of three messages and, on a click in the text, stores the step and then asks to browse
 * projects with true.
 */
@Composable
fun SpaceConnectedCallout(
    projectsAvailable: Boolean,
    openInBrowser: Boolean,
    onBrowseProjectsRequest: (Boolean) -> Unit
) {
    val i18n = LocalI18n.current
    val coroutineScope = rememberCoroutineScope()

    OnboardingCallout(
        step = InformationalOnboardingSteps.SpaceConnected,
        alignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        header = i18n.tr(LocalStringTable.table[6])
    ) {

        // openInBrowser is checked first; projectsAvailable matters only when it is true.
        val message = when {

            openInBrowser -> {

                if (projectsAvailable) {
                    i18n.tra(LocalStringTable.table[5],
                        LocalStringTable.table[6] to LocalStringTable.table[2]
                    )
                } else {
                    i18n.tra(LocalStringTable.table[3],
                        LocalStringTable.table[0] to LocalStringTable.table[7]
                    )
                }

            }
            else -> {

                i18n.tra(LocalStringTable.table[4],
                    LocalStringTable.table[0] to LocalStringTable.table[7]
                )
            }
        }

        // The click handler stores the step through both helpers, then calls
        // onBrowseProjectsRequest.
        TaggedText(
            text = message, onClick = {
                setOnboardingFlag(coroutineScope)
                removeCallout(coroutineScope)

                pulseOnboardingButton(coroutineScope, InformationalOnboardingSteps.SpaceConnected)


                onBrowseProjectsRequest(true)
            }
        )
    }

}

// Decoding of the file's string table: each char is xor-ed with a mask and a position-dependent key.
private fun toCharArray(str: String): CharArray {
    // A single-character string gets an extra xor with a fixed value here, before charsToString
    // runs.
    val chars = str.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x36).toChar()
    }
    return chars
}

private fun charsToString(mask: Int, chars: CharArray): String {
    // Changes the chars in place; the key depends on the index modulo 7, so the pattern repeats
    // every seven chars and restarts with each chunk.
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (mask xor
                when (i % 7) {
                    0 -> 61
                    1 -> 12
                    2 -> 25
                    3 -> 40
                    4 -> 59
                    5 -> 12
                    else -> 54
                })).toChar()
    }
    // Interned, so equal results share one instance.
    return String(chars).intern()
}

// String table of the space-connected callout's content, decoded with its own keys.
private object LocalStringTable {

    /**
     * Filled once, when the object is first used.
     */
    val table: Array<String>

    init {
        // Eight slots, filled in order by count across both sources.
        val decoded = Array<String?>(8) { "" }
        var count = 0
        // Two packed sources of length-prefixed chunks; each source has its own mask
        val sources = arrayOf("", "")
        // masks[part] goes with sources[part].
        val masks = intArrayOf(37, 69)
        for (part in sources.indices) {
            val packed = sources[part]
            // The first chunk of each source is 7 chars; each later chunk's length is the code of
            // the char just before it.
            var length = 7
            var pos = 0
            while (packed.length > 0) {
                decoded[count++] = charsToString(masks[part], toCharArray(packed.substring(pos, pos + length)))
                pos += length
                // Stops when a chunk ends at the end of the string; otherwise the next char is the
                // length of the next chunk.
                if (pos >= packed.length) {
                    break
                }
                length = packed[pos].code
                pos++
            }
        }
        // Slots are created non-null, so the cast to a non-null array holds even when fewer than
        // eight are decoded.
        @Suppress("UNCHECKED_CAST")
        table = decoded as Array<String>
    }

    /**
     * Same scheme as the top-level helper, with this table's own constant.
     */
    private fun toCharArray(str: String): CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x7e).toChar()
        }
        return chars
    }

    /**
     * Same as the top-level charsToString, but with this table's own seven keys.
     */
    private fun charsToString(mask: Int, chars: CharArray): String {
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (mask xor
                    when (i % 7) {
                        0 -> 87
                        1 -> 8
                        2 -> 74
                        3 -> 126
                        4 -> 83
                        5 -> 12
                        else -> 126
                    })).toChar()
        }
        return String(chars).intern()
    }

}
