/*
 * Draws the main tab strip, with a fading right edge, beside a collapsible search field, and shows
 * the selected tab's content below both. The caller owns the selected tab index and the filter
 * text; MainTabs and SearchInput only report changes back through callbacks. SearchInput opens the
 * field when it has focus or holds text, and starts search from window activation, a shortcut or
 * unhandled key events. It also logs usage statistics for whichever main page tab is current. Its
 * placeholder text comes from a string table that is XOR-decoded once, when the file class loads.
 */
package compose.views.settings.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.components.DefaultTabHeight
import compose.components.TabSwitchItem
import compose.components.TabSwitchLayout
import compose.components.TabSwitchTabContent
import compose.components.TabSwitchTabRow
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.navigation.search
import jewel.Icon
import jewel.icons.icon.search
import jewel.unit
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.BORDER_COLOR
import unnamed.DisposableShortcutSubscription
import unnamed.INPUT_PLACEHOLDER_COLOR
import java.awt.event.KeyEvent

/**
 * The tab row takes all width left over after the search row, because of weight(1f) on its Row,
 * and TabSwitchTabContent fills the body slot.
 */
@Composable
fun MainTabs(
    items: List<TabSwitchItem>,
    selectedTabIndex: Int,
    filter: TextFieldValue,
    onTabChange: (Int, UIGenerator) -> Unit,
    onFilterChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
) {
    val blinkerWidth = 5.unit
    // end of the fade gradient, in pixels
    val gradientWidth = (blinkerWidth - 2.unit).value * LocalDensity.current.density
    TabSwitchLayout(modifier, {
        Row(Modifier.padding(start = APP_HORIZONTAL_PADDING).weight(1f)) {
            // CenterEnd places the Spacer over the right end of the tab row, so tabs that reach
            // the search field fade into the background.
            Box(contentAlignment = Alignment.CenterEnd) {
                TabSwitchTabRow(items, selectedTabIndex, onTabChange, Modifier.fillMaxWidth(), 0.unit)
                Spacer(
                    Modifier.height(DefaultTabHeight)
                        .width(blinkerWidth)
                        .background(Brush.horizontalGradient(
                            listOf(Color.Transparent, MaterialTheme.colors.surface),
                            0f,
                            gradientWidth
                        ))
                )
            }
        }
        Row(
            Modifier.height(DefaultTabHeight)
                .padding(top = 1.unit, end = APP_HORIZONTAL_PADDING),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically
        ) {
            SearchInput(filter, onFilterChange)
        }
    }, { TabSwitchTabContent(items, selectedTabIndex) })
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SearchInput(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit) {
    val focusManager = LocalFocusManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The listener and key handler are built only once, and through this State they still read the
    // newest filter, not the value from the first composition.
    val currentValue by rememberUpdatedState(value)
    val focusRequester = remember { FocusRequester() }
    var searchInitiated by remember { mutableStateOf(false) }
    // Kept as a State object and not only a delegate, because SearchKeyHandler gets the object
    // itself.
    val isFocusedState = remember { mutableStateOf(false) }
    var isFocused by isFocusedState
    val isInputVisible = isFocused || currentValue.text.isNotEmpty()
    // Animates to 160, used as dp below, and to 0 when the field is closed, so the field collapses
    // to no width.
    val inputWidth by animateIntAsState(if (isInputVisible) 160 else 0, defaultTween())
    val inputAlpha by animateFloatAsState(if (isInputVisible) 1f else 0f, defaultTween())

    fun blur() {
        focusManager.clearFocus()
    }

    // Logs at most once while this composable stays composed, because searchInitiated is
    // remembered and never reset.
    fun logSearchAttempt() {
        if (!searchInitiated) {
            statisticsManager.logger.logVararg(when (navigator.mainPageTab) {
                Tab.Tools -> Fus.Counters.UI.tools
                Tab.Projects -> Fus.Counters.UI.projects
                else -> Fus.Counters.UI.services
            }, LogSearchAttemptTabAction)
            searchInitiated = true
        }
    }

    fun activate(selectAll: Boolean, uiGenerator: UIGenerator) {
        // Example: with text "abc" and the caret at 3, the selection length is 0, not 3, so the
        // selection becomes 0..3; if all text is already selected, no update is sent.
        if (selectAll && currentValue.text.isNotEmpty() && currentValue.selection.length != currentValue.text.length) {
            onValueChange(currentValue.copy(selection = TextRange(0, currentValue.text.length)))
        }
        // Does nothing if the field is already focused. With empty text it acts only when
        // selectAll is set, so window activation, which passes false, refocuses the field only
        // when a filter is present.
        if (!isFocused && (currentValue.text.isNotEmpty() || selectAll)) {
            statisticsManager.logger.logVararg(when (navigator.mainPageTab) {
                Tab.Tools -> Fus.Counters.UI.tools
                Tab.Projects -> Fus.Counters.UI.projects
                else -> Fus.Counters.UI.services
            }, ActivateSearchTabAction(uiGenerator))

            focusRequester.requestFocus()
        }
    }

    // Remembered so that the same listener instance is added and later removed.
    val windowListener by remember {
        mutableStateOf(ToolboxWindowListener(onWindowActivated = {
            activate(false, UIGenerator.WINDOW_ACTIVATION)
        }, onWindowDeactivated = {
            blur()
        }))
    }

    // allow focusing on the search immediately when pressing the shortcut
    DisposableShortcutSubscription(Unit) {
        addShortcut(search, action = HotkeyActivateAction(::activate))
    }

    // key events of unknown type that nothing else handled go to the search
    val window = LocalApplicationWindow.current
    // Remembered so that the same handler is registered, removed on dispose and used for
    // typedAhead in onValueChange.
    val keyHandler = remember { SearchKeyHandler(::logSearchAttempt, onValueChange, ::activate, isFocusedState) }
    // The Unit key runs this once when the composable enters composition and runs onDispose when
    // it leaves.
    DisposableEffect(Unit) {
        window.defaultKeyAction[KeyEventType.Unknown] =
            keyHandler
        window.window?.addWindowListener(windowListener)

        onDispose {
            window.window?.removeWindowListener(windowListener)
            // The two-argument remove clears the entry only if it still maps to this handler, so a
            // handler that replaced it is kept.
            window.defaultKeyAction.remove(KeyEventType.Unknown, keyHandler)
        }
    }

    val defaultTextFieldColors =
        TextFieldDefaults.textFieldColors(
            placeholderColor = INPUT_PLACEHOLDER_COLOR.current
        )
    val textColor =
        defaultTextFieldColors.textColor(true) // always in enabled state
    // The placeholder and the search icon fade together with the field through inputAlpha.
    val placeholderColor = defaultTextFieldColors.placeholderColor(true).value.copy(alpha = inputAlpha)
    val indicatorColor = BORDER_COLOR.current.copy(alpha = inputAlpha)
    val textStyle = MaterialTheme.typography.body1
    // The translated text serves as placeholder, icon description and tooltip.
    val placeholder = i18n.tr(strings[5])

    Box(Modifier.height(DefaultTabHeight), contentAlignment = Alignment.CenterEnd) {
        // The standalone search icon shows only while the field is closed, and it receives
        // activate.
        FadeInOut(!isInputVisible) {
            TooltipArea(tooltip = { SearchTooltipContent(placeholder)() }) {
                SearchInputSearchIcon(i18n, ::activate)()
            }
        }
        Row(
            Modifier.width(inputWidth.dp)
                .height(DefaultTabHeight)
                .drawBehind {
                    // Subtracted from the pixel height, so the underline sits 5 px above the
                    // bottom, while its stroke is 1 dp turned into pixels.
                    val borderBottomPadding = 5
                    val strokeWidth = 1.dp.toPx()
                    drawLine(indicatorColor,
                        Offset(0f, size.height - borderBottomPadding),
                        Offset(size.width, size.height - borderBottomPadding),
                        strokeWidth
                    )
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(0.25.unit))
            Icon(jewel.icons.Icon.search,
                placeholder,
                2.unit,
                tint = placeholderColor)
            Spacer(Modifier.width(0.5.unit))
            Row(Modifier.weight(1f),
                horizontalArrangement = Arrangement.End) {
                BasicTextField(
                    value,
                    {
                        // Counts as a search attempt only when the text goes from empty to
                        // non-empty.
                        if (value.text.isEmpty() && it.text.isNotEmpty()) {
                            logSearchAttempt()
                        }
                        // Unchanged values are not sent on; changed ones pass through the key
                        // handler's typedAhead first.
                        if (value != it) {
                            onValueChange(keyHandler.typedAhead(value, it))
                        }
                    },
                    Modifier.pointerHoverIcon(PointerIconDefaults.Text)
                        .onFocusChanged { isFocused = it.isFocused }
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent {
                            // Escape clears the filter and drops the focus
                            if (it.key == Key.Escape) {
                                // Only the press acts, but true is returned for every Escape
                                // event, so the text field never receives Escape.
                                if (it.awtEvent.id == KeyEvent.KEY_PRESSED) {
                                    blur()
                                    onValueChange(TextFieldValue(""))
                                }
                                true
                            } else {
                                false
                            }
                        },
                    textStyle = textStyle.copy(
                        color = textColor.value
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(
                        textColor.value
                    ),
                    decorationBox = { innerTextField ->
                        if (value.text.isEmpty()) {
                            Text(placeholder, color = placeholderColor, softWrap = false, style = textStyle)
                        }
                        innerTextField()
                    }
                )
            }
            Spacer(Modifier.width(0.5.unit))
            Box(
                Modifier.size(2.unit), contentAlignment = Alignment.Center
            ) {
                // The clear button fades in only while there is text to clear.
                FadeInOut(value.text.isNotEmpty()) {
                    TooltipArea(tooltip = { SearchInputTooltip(i18n)() }) {
                        SearchInputClearIcon(onValueChange, placeholderColor)()
                    }
                }
            }
        }
    }
}

// string table, decoded when the file class is loaded
private val strings: Array<String?> = run {
    // 24 slots filled with empty strings; count moves through them across both passes.
    val decoded = Array<String?>(24) { "" }
    var count = 0
    var data = ""
    var length = data.length
    // The first chunk has no length prefix, so its length is given here as a char code; each later
    // chunk is preceded by one char whose code is its length.
    var chunkLength = '2'.code
    var index = -1
    var key = 5
    var secondPart = false
    while (length > 0) {
        // Moves past the length char. It starts at -1, so the first chunk begins at 0.
        index++
        decoded[count++] = decodeString(key, decodeChars(data.substring(index, index + chunkLength)))
        index += chunkLength
        // If data remains, the char at index is the next chunk's length.
        if (index < length) {
            chunkLength = data[index].code
            continue
        }
        // Two passes at most: after the second data string runs out, the loop ends.
        if (secondPart) {
            break
        }
        // The second pass reads its own data with its own initial chunk length and key.
        data = ""
        length = data.length
        chunkLength = '\u0018'.code
        index = -1
        key = 114
        secondPart = true
    }
    decoded
}

/**
 * A chunk shorter than two chars has its first char XORed with 0x58 before the shared decoding;
 * longer chunks pass through unchanged.
 */
private fun decodeChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x58).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask cycles through seven values by position, so position 9 gets the same mask as
        // position 2.
        val mask = when (i % 7) {
            0 -> 41
            1 -> 62
            2 -> 85
            3 -> 51
            4 -> 125
            5 -> 78
            else -> 88
        }
        // Each char is XORed with key xor mask, so the two passes decode differently because they
        // use different keys.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}
