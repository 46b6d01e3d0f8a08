/*
 * Provides composables that copy text to the system clipboard and show a hover tooltip over the
 * wrapped content, whose text changes once that content is pressed. CopyToClipboard gives its
 * content a scope whose copy call goes to the OS integration from the composition local, and it
 * wraps that content in CopyTooltip. Both button overloads build on CopyToClipboard with a copy
 * icon. CopyTooltip tracks its bounds in root coordinates and starts a delayed show when the
 * pointer enters. It hides when the pointer leaves those bounds and switches to a second text on
 * press until it is hidden or disabled. The pointer helpers below feed those handlers, and the
 * tooltip texts come from a string table decoded when the file class loads.
 */
package components

import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.TooltipPlacement.CursorPoint
import androidx.compose.foundation.layout.Box
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.components.decorations.rememberResettableState
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.copy
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.jetbrains.toolbox.demo.LocalI18n

// Packed string table, decoded once when the file class is initialized.
private val strings: Array<String?> = decodeStrings()

/**
 * Default size shared by both button overloads.
 */
val COPY_BUTTON_SIZE: Dp = 2.25.unit

@Composable
fun CopyToClipboard(enabled: Boolean = true, content: @Composable CopyToClipboardScope.() -> Unit) {
    val osIntegrationManager = LocalOsIntegration.current
    // remember has no keys, so the scope keeps the osIntegrationManager captured in the first
    // composition even if the local later changes.
    val contentScope = remember {
        object : CopyToClipboardScope {
            override fun copy(text: String) {
                osIntegrationManager.setToClipboard(text)
            }
        }
    }
    CopyTooltip(enabled = enabled) { contentScope.content() }
}

@Composable
fun CopyToClipboardButton(
    contentDescription: String,
    imageSize: Dp = 2.unit,
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    textProvider: () -> String
) = CopyToClipboard {
    // textProvider is called on each click, so the copied text is its value at click time, not at
    // composition.
    IconButton(
        Icon.copy,
        imageSize,
        size,
        contentDescription,
        { copy(textProvider()) },
        Modifier.pointerHoverIcon(PointerIconDefaults.Hand),
        tint = tint
    )
}

/**
 * Convenience overload that wraps a fixed string in a provider lambda.
 */
@Composable fun CopyToClipboardButton(
    textToCopy: String,
    contentDescription: String,
    imageSize: Dp = 2.unit,
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) = CopyToClipboardButton(contentDescription, imageSize, size, tint) { textToCopy }

@Composable fun CopyTooltip(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    delayMillis: Int = 500,
    placement: TooltipPlacement = CursorPoint(DpOffset(0.dp, 16.dp)),
    content: @Composable () -> Unit
) {
    val i18n = LocalI18n.current
    val defaultTooltip = i18n.tr(strings[13])
    val copiedTooltip = i18n.tr(strings[10])
    // A press sets this to copiedTooltip; hide and disable put it back to defaultTooltip.
    var tooltipText by rememberResettableState(defaultTooltip)
    var bounds by remember { mutableStateOf(Rect.Zero) }
    var mousePosition by remember { mutableStateOf(Offset.Zero) }
    var isVisible by remember { mutableStateOf(false) }
    // Starts from the first enabled value; later changes reach it only through the LaunchedEffect
    // at the end.
    var isEnabled by remember { mutableStateOf(enabled) }
    val scope = rememberCoroutineScope()
    var showingJob by remember { mutableStateOf<Job?>(null) }
    var enablingJob by remember { mutableStateOf<Job?>(null) }

    // Cancelling the earlier job makes repeated Enter events restart the delay instead of stacking
    // it; with delayMillis 500 the popup appears 500 ms after the last Enter.
    fun startShowing() {
        showingJob?.cancel()
        showingJob = scope.launch {
            delay(delayMillis.toLong())
            isVisible = true
        }
    }

    // Cancelling showingJob stops a pending delayed show from reopening the popup after the
    // pointer has left.
    fun hide() {
        showingJob?.cancel()
        isVisible = false
        tooltipText = defaultTooltip
    }

    fun enable() {
        enablingJob?.cancel()
        enablingJob = scope.launch {
            delay(delayMillis.toLong())
            isEnabled = true
        }
    }

    // Disabling takes effect at once, but enable waits delayMillis, so toggling enabled false then
    // true keeps the tooltip off for at least that delay.
    fun disable() {
        enablingJob?.cancel()
        isEnabled = false
        tooltipText = defaultTooltip
    }

    // position must be in root coordinates, because bounds come from boundsInRoot.
    fun hideIfNotHovered(position: Offset) {
        if (position !in bounds) {
            hide()
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { bounds = it.boundsInRoot() }
            .onPointerEvent(PointerEventType.Enter) {
                startShowing()
            }
            .onPointerEvent(pass = PointerEventPass.Main, eventType = PointerEventType.Move) {
                // Event positions are local to the Box, and adding bounds.topLeft converts them to
                // root coordinates; a Box at (100,40) with the pointer at (5,5) gives (105,45),
                // which is inside bounds.
                hideIfNotHovered(bounds.topLeft + it.position)
            }
            .onPointerEvent(pass = PointerEventPass.Main, eventType = PointerEventType.Exit) {
                // An Exit whose position still falls inside bounds does not hide the tooltip.
                hideIfNotHovered(bounds.topLeft + it.position)
            }
            .pointerInput(Unit) {
                // detectDown listens on the Initial pass, so the text switches before the content,
                // such as the button, handles the press.
                detectDown { tooltipText = copiedTooltip }
            },
        contentAlignment = Alignment.TopStart
    ) {
        content()
        if (isVisible && isEnabled) {
            // Dismissal only clears isVisible; it leaves tooltipText and showingJob untouched.
            Popup(popupPositionProvider = placement.positionProvider(), onDismissRequest = { isVisible = false }) {
                Box(
                    Modifier.onPointerEvent(PointerEventType.Move) {
                        // Moves over the popup are also checked against the anchor's bounds, so
                        // moving to a point outside them hides the tooltip.
                        mousePosition = bounds.topLeft + it.position
                        hideIfNotHovered(mousePosition)
                    }
                ) {
                    Text(tooltipText)
                }
            }
        }
    }

    // Keyed on enabled, so this runs on first composition and again only when the parameter
    // changes; when enabled starts true, enable still waits the delay before setting isEnabled.
    LaunchedEffect(enabled) {
        if (enabled) enable() else disable()
    }
}

/**
 * The pointerInput keys restart the loop when eventType, pass or onEvent change; the loop reads
 * every event in the pass and forwards only those of the requested type.
 */
internal fun Modifier.onPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: AwaitPointerEventScope.(PointerEvent) -> Unit
): Modifier = pointerInput(eventType, pass, onEvent) {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent(pass)
            if (event.type == eventType) {
                onEvent(event)
            }
        }
    }
}

/**
 * Uses the position of the first pointer change only.
 */
internal val PointerEvent.position get() = changes.first().position

/**
 * Each iteration opens a fresh scope for one event and calls onDown with the first change that
 * went down in it; other events are ignored and nothing is consumed.
 */
internal suspend fun PointerInputScope.detectDown(onDown: (Offset) -> Unit) {
    while (true) {
        awaitPointerEventScope {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val change = event.changes.firstOrNull { it.changedToDown() }
            change?.let { onDown(it.position) }
        }
    }
}

/**
 * Fills the 24-slot table in order. Each packed source is split into chunks: the first chunk's
 * length is its paired char's code, and each later chunk is prefixed by a length char. Every
 * decoded chunk goes to the next index.
 */
private fun decodeStrings(): Array<String?> {
    val table = Array<String?>(24) { "" }
    var index = 0
    // Each packed string holds chunks, every chunk after the first prefixed by its length.
    for ((packed, firstLength) in arrayOf("" to '%', "" to 'R')) {
        var offset = 0
        var chunkLength = firstLength.code
        while (packed.length > 0) {
            table[index++] = decodeString(105, prepareChars(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= packed.length) break
            chunkLength = packed[offset].code
            offset++
        }
    }
    return table
}

/**
 * A single-char chunk gets an extra xor with 0x5e before the common decoding step.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5e).toChar()
    }
    return chars
}

/**
 * Each char is xored with seed xor a mask picked by its index mod 7, so the masks repeat every
 * seven chars. Index 8 gives 8 % 7 = 1, mask 103, and the char is xored with 105 xor 103 = 14.
 * Interning lets equal results share one instance.
 */
private fun decodeString(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 68
            1 -> 103
            2 -> 127
            3 -> 57
            4 -> 12
            5 -> 27
            else -> 94
        }
        chars[i] = (chars[i].code xor (seed xor mask)).toChar()
    }
    return String(chars).intern()
}
