package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import components.layout.LocalVerticalScrollableRect
import components.layout.LocalVerticalScrollableState

import compose.components.decorations.defaultTween
import compose.jewel.HotkeyEffect
import compose.navigation.navigateBack

import kotlinx.coroutines.delay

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
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val scrollableState = LocalVerticalScrollableState.current
    val scrollableRect = LocalVerticalScrollableRect.current

    val callOutPosProvider = remember(calloutAlignment) {
        CalloutPositionProvider(
            calloutAlignment = calloutAlignment,
            arrowAlignment = arrowAlignment,
            density = density,
            offset = offset
        )
    }

    val alpha = remember { Animatable(0f) }
    val calloutRect = remember { mutableStateOf(Rect.Zero) }
    val showCallout = remember { mutableStateOf(false) }
    val showCalloutContent = remember { mutableStateOf(false) }

    var triggeredDismiss by remember { mutableStateOf(false) }

    val finalOnDismissRequest = remember {
        {
            if (triggeredDismiss.not()) {
                triggeredDismiss = true
                onDismissRequest()
            }
        }
    }

    val onGlobalPositioned =
        remember(calloutRect, showCalloutContent, scrollableRect, finalOnDismissRequest) {
            { layoutCoordinates: LayoutCoordinates ->
                calloutRect.value = layoutCoordinates.boundsInRoot()
                if (showCalloutContent.value) {
                    val hiddenPercentage = getHiddenPercents(calloutRect.value, scrollableRect)
                    if (hiddenPercentage >= 25) {
                        finalOnDismissRequest.invoke()
                    }
                }
            }
        }

    val calloutModifier = Modifier
        .graphicsLayer(alpha = alpha.value)
        .onGloballyPositioned(onGlobalPositioned)

    if (showCallout.value) {
        Popup(
            popupPositionProvider = callOutPosProvider
        ) {
            when (calloutAlignment) {
                CalloutAlignment.Top -> {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.getHorizontalAlignment(),
                        modifier = calloutModifier,
                        content = {
                            CalloutContent(content)
                            TopArrow()
                        }
                    )
                }

                CalloutAlignment.Bottom -> {

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.getHorizontalAlignment(),
                        modifier = calloutModifier,
                        content = {
                            TopArrow(isArrowAtBottom = true)
                            CalloutContent(content)
                        }
                    )
                }

                CalloutAlignment.Start -> {
                    Row(
                        verticalAlignment = arrowAlignment!!.getVerticalAlignment(),
                        horizontalArrangement = Arrangement.Start,
                        modifier = calloutModifier,
                        content = {
                            CalloutContent(content)
                            StartArrow()
                        }
                    )
                }

                CalloutAlignment.End -> {
                    Row(
                        verticalAlignment = arrowAlignment!!.getVerticalAlignment(),
                        horizontalArrangement = Arrangement.Start,
                        modifier = calloutModifier,
                        content = {

                            StartArrow(isArrowAtBottom = true)
                            CalloutContent(content)
                        }
                    )
                }

                else -> Unit

            }
        }
    }

    LaunchedEffect(Unit) {

        delay(500)

        showCallout.value = true
        alpha.animateTo(1f, defaultTween())
        if (scrollableState != null && scrollableRect != Rect.Zero) {
            val hiddenPercentage = getHiddenPercents(calloutRect.value, scrollableRect)
            if (hiddenPercentage > 0) {
                val containerRectCenter = scrollableRect.center.y
                val calloutCenter = calloutRect.value.center.y
                val yDiff = calloutCenter - containerRectCenter
                scrollableState.animateScrollBy(
                    value = yDiff,
                    animationSpec = defaultTween(durationMs = 750)
                )
                delay(1000)
            }
        }

        showCalloutContent.value = true
    }

    DisposableEffect(Unit) {
        onDispose {
            finalOnDismissRequest()
        }
    }

    HotkeyEffect(navigateBack, finalOnDismissRequest)
}

private fun getHiddenPercents(calloutRect: Rect, containerRect: Rect): Int {
    val containerHeight = containerRect.height
    var topHiddenDiff = containerRect.top - calloutRect.top
    if (topHiddenDiff < 0) {
        topHiddenDiff = 0f
    }
    var bottomHiddenDiff = calloutRect.bottom - containerRect.bottom
    if (bottomHiddenDiff < 0) {
        bottomHiddenDiff = 0f
    }

    val topPercent = (topHiddenDiff / containerHeight) * 100
    val bottomPercent = (bottomHiddenDiff / containerHeight) * 100
    return if (topPercent > bottomPercent) {
        topPercent.toInt()
    } else {
        bottomPercent.toInt()
    }
}

@Composable
private fun CalloutContent(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .background(color = CalloutColor, shape = CalloutBoxShape)
            .border(width = 1.dp, color = CalloutBorderColor, shape = CalloutBoxShape)
            .padding(8.dp),
        content = { content() }
    )
}

@Composable
private fun StartArrow(
    isArrowAtBottom: Boolean = false,
    size: Float = CalloutArrowSize
) {
    val toRotate = remember(isArrowAtBottom) {
        isArrowAtBottom.not()
    }
    Icon(
        modifier = remember(toRotate) {
            Modifier
                .run {
                    if (toRotate) {
                        rotate(180f)
                    } else {
                        this
                    }
                }
        },
        painter = painterResource(name = "arrow-callout.svg"),
        contentDescription = null,
        size = (size * 1.5f).dp,
        tint = CalloutArrowColorOutline
    )
}

@Composable
private fun TopArrow(
    isArrowAtBottom: Boolean = false,
    size: Float = CalloutArrowSize
) {
    val toRotate = remember(isArrowAtBottom) {
        isArrowAtBottom.not()
    }
    Icon(
        modifier = remember(toRotate) {
            Modifier
                .run {
                    if (toRotate) {
                        rotate(90f)
                    } else {
                        this
                    }
                }
        },
        painter = painterResource(name = "arrow-callout.svg"),
        contentDescription = null,
        size = (size * 1.5f).dp,
        tint = CalloutArrowColorOutline
    )
}
