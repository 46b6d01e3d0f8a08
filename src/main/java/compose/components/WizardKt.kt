/*
 * Builds a step-by-step wizard screen in Compose and the small parts it is made of. Wizard takes a
 * list of WizardStepItem values and the caller's current index, and never stores that index
 * itself. Back, skip and continue actions go through a remembered WizardScope, which reports the
 * wanted index through onStepChanged or calls onFinished on the last step, so the caller must pass
 * the new index back in. Each step's content is drawn inside that scope, above a continue button
 * from WizardButton and a row of dots from WizardPager and WizardPagerStep. WizardNavigator shows
 * the optional back and skip controls.
 */
package compose.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import components.layout.ViewTopSpacer

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.layout.Zebra
import compose.jewel.BoxWithHotkey
import compose.navigation.navigateBack

import jewel.Button
import jewel.DropdownItem
import jewel.IconButton
import jewel.NoIndication
import jewel.Select
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.expand

import kotlinx.coroutines.delay

import org.xnap.commons.i18n.I18n

import unnamed.APP_WINDOW_HEIGHT
import unnamed.BORDER_COLOR
import unnamed.DIVIDER_COLOR

/**
 * Wizard scales the top and bottom values by the window height ratio; it uses the horizontal value
 * as is, and that value also narrows the WizardSelect dropdown.
 */
val DefaultWizardTopPadding = 3.unit
val DefaultWizardBottomPadding = 4.unit
val DefaultWizardHorizontalPadding = 5.unit
/**
 * Duration passed to defaultTween for both the step crossfade and the pager dot colour animation.
 */
private const val DefaultAnimationDuration = 250
/**
 * Minimum height of the navigator row, and the width and height of its back icon button.
 */
internal val DefaultWizardNavigatorHeight = 2.5.unit

@Composable
fun Wizard(
    steps: List<WizardStepItem>,
    currentStepIndex: Int,
    onStepChanged: (Int) -> Unit,
    onFinished: (Int) -> Unit,
    modifier: Modifier = Modifier,
    gradual: Boolean = true
) {
    val window = LocalApplicationWindow.current
    val i18n = LocalI18n.current
    // Holds the latest index so the scope object, which remember creates only once, reads the
    // current step in goBack and goForward rather than the index from the first composition.
    val currentStepIndexState by rememberUpdatedState(currentStepIndex)
    // Created once per Wizard in composition, so verticalRatio is fixed from the window height at
    // that moment.
    val scope = remember {
        object : WizardScope {

            // Vertical spacing scales with the window height relative to 700
            private val verticalRatio = with(window.window?.size?.height ?: APP_WINDOW_HEIGHT) {
                // Example: a window 1.2 times APP_WINDOW_HEIGHT tall gives a ratio of 1.2; when
                // the window size is unavailable the ratio is 1.
                this.toFloat() / APP_WINDOW_HEIGHT
            }

            override fun withVerticalRatio(value: Int): Float {
                return value * verticalRatio
            }

            override fun goBack() {
                // Clamped at zero, so on the first step this still calls onStepChanged(0) instead
                // of passing a negative index.
                onStepChanged(0.coerceAtLeast(currentStepIndexState - 1))
            }

            override fun goForward() {
                // On the last step, continuing finishes instead of moving on; with 3 steps, index
                // 2 calls onFinished(2), while index 1 calls onStepChanged(2).
                if (currentStepIndexState == steps.size - 1) {
                    onFinished(currentStepIndexState)
                    return
                }

                onStepChanged((steps.size - 1).coerceAtMost(currentStepIndexState + 1))
            }
        }
    }
    // Gives a translated default label when a step's continue button has no text; text that is
    // present is returned unchanged.
    class NormalizeContinueButtonText(private val i18n: I18n) : (String?) -> String {

        private val translationKey = ""

        override fun invoke(text: String?): String {
            return text ?: i18n.tr(translationKey)
        }
    }
    val normalizeContinueButtonText = remember {
        NormalizeContinueButtonText(i18n)
    }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ViewTopSpacer(MaterialTheme.colors.background)
        // Top and bottom padding scale with the window ratio, and the Dp value is cut to a whole
        // number first, so a value of 24.6 with ratio 1.5 gives 36 dp.
        Column(
            modifier = Modifier
                .padding(
                    start = DefaultWizardHorizontalPadding,
                    end = DefaultWizardHorizontalPadding,
                    top = scope.withVerticalRatio(DefaultWizardTopPadding.value.toInt()).dp,
                    bottom = scope.withVerticalRatio(DefaultWizardBottomPadding.value.toInt()).dp
                )
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Indexes steps directly, so currentStepIndex must lie in 0 until steps.size; an empty
            // list throws here.
            val step = steps[currentStepIndex]
            // Remembered without a key, so it outlives step changes; only the LaunchedEffect below
            // updates it for a new step.
            val buttonTextState = remember {
                mutableStateOf(normalizeContinueButtonText(step.continueButton.buttonText))
            }
            Box(Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart) {
                // The navigator row appears when the step has a back action, a skip action or
                // both, and FadeInOut animates it in and out as steps change.
                val showBack = step.backButton != null || step.skipButton != null
                FadeInOut(showBack) {
                    scope.WizardNavigator(
                        backButton = step.backButton,
                        skipButton = step.skipButton,
                    )
                }
                FadeInOut(!showBack) {}
            }
            Spacer(Modifier.height(scope.withVerticalRatio(8).dp))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Crossfade gives each content lambda its own index, so during the fade the old
                // step keeps drawing its own content while the new step draws from the new index.
                Crossfade(currentStepIndex, animationSpec = defaultTween(DefaultAnimationDuration)) { index ->
                    steps[index].content.invoke(scope)
                }
            }
            Spacer(Modifier.height(scope.withVerticalRatio(28).dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A step without its own continue handler moves forward, which on the last step
                // means finishing.
                val handleClick = step.continueButton.onClick ?: { it.goForward() }
                WizardButton(
                    text = buttonTextState.value,
                    onClick = { handleClick(scope) },
                )
                Spacer(Modifier.height(scope.withVerticalRatio(26).dp))
                // Wizard passes no onClick, so when gradual is false the dots mark the current
                // step but clicking them does nothing.
                WizardPager(
                    selectedIndex = currentStepIndex,
                    count = steps.size,
                    gradual = gradual,
                )
            }
            val buttonText = step.continueButton.buttonText
            // Restarts only when the label text changes, so consecutive steps with the same label
            // leave the button text alone.
            LaunchedEffect(buttonText) {
                delay(83)
                // Runs after an 83 ms pause, so the button label changes slightly after the step
                // itself.
                buttonTextState.value = normalizeContinueButtonText(step.continueButton.buttonText)
            }
        }
    }
}

@Composable
fun WizardHeader(text: String, modifier: Modifier = Modifier) {
    // A centred page title using the h1 style at 25 sp with a 30 sp line height.
    Text(
        text = text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        lineHeight = 30.sp,
        style = MaterialTheme.typography.h1.copy(fontSize = 25.sp),
    )
}

@Composable
fun WizardButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean = true,
) {
    // Primary by default, with fixed minimum size and horizontal padding so every wizard button
    // has the same shape.
    Button(
        text = text,
        onClick = onClick,
        minSize = 4.unit,
        externalPadding = PaddingValues(horizontal = 5.unit),
        primary = primary,
    )
}

@Composable
fun <T> WizardSelect(items: List<DropdownItem<T>>, selectedValue: T, onSelectedChange: (T) -> Unit) {
    // Wraps each item's content in a row that has a minimum height and takes the remaining width;
    // the item values stay as given.
    val selectItems = items.map { item ->
        DropdownItem(item.value) {
            Row(Modifier.heightIn(min = 2.25.unit).weight(1f),
                verticalAlignment = Alignment.CenterVertically) {
                item.content?.invoke(this)
            }
        }
    }
    val border = Modifier
        .border(1.dp, BORDER_COLOR.current, shape = RoundedCornerShape(0.5.unit))
        .padding(1.5.unit)
    // The closed select gets a rounded border and inner padding; the dropdown is 440 dp wide minus
    // the horizontal padding Wizard applies on both sides.
    Select(selectItems, selectedValue, onSelectedChange, mainModifier = border, dropdownModifier = Modifier.width(440.dp - DefaultWizardHorizontalPadding * 2))
}

/**
 * Both controls are optional, and a missing one leaves an empty box; SpaceBetween keeps back on
 * the left and skip on the right.
 */
@Composable
fun WizardScope.WizardNavigator(
    backButton: WizardAction? = null,
    skipButton: WizardAction? = null,
) {
    val i18n = LocalI18n.current
    Row(
        modifier = Modifier
            .heightIn(min = DefaultWizardNavigatorHeight)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            if (backButton != null) {
                val buttonText = backButton.buttonText ?: i18n.tr("")
                // Without a custom handler, back calls goBack; the same handler runs from both the
                // navigateBack hotkey and the icon button.
                val handleClick = backButton.onClick ?: { it.goBack() }
                BoxWithHotkey(
                    navigateBack,
                    tooltip = buttonText,
                    action = { handleClick(this@WizardNavigator) }
                ) {
                // The expand icon is rotated 180 degrees to point backwards and is sized to the
                // navigator height.
                IconButton(
                    Icon.expand,
                    DefaultWizardNavigatorHeight,
                    DefaultWizardNavigatorHeight,
                    buttonText,
                    { handleClick(this@WizardNavigator) },
                    Modifier.rotate(180f),
                )}
            }
        }
        Box(contentAlignment = Alignment.TopStart) {
            if (skipButton != null) {
                val buttonText = skipButton.buttonText ?: i18n.tr("")
                // Skip defaults to goForward, so on the last step it finishes the wizard just as
                // the continue button does.
                val handleClick = skipButton.onClick ?: { it.goForward() }
                LinkButton(
                    text = buttonText,
                    onClick = {
                        handleClick(this@WizardNavigator)
                    },
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    }
}

@Composable
fun WizardPager(
    selectedIndex: Int,
    count: Int,
    gradual: Boolean = true,
    onClick: ((Int) -> Unit)? = null,
) {
    Zebra(1.unit, vertical = false) {
        repeat(count) { index ->
            if (gradual) {
                // Gradual mode fills every dot up to and including the current one; for example,
                // selectedIndex 1 of 4 fills dots 0 and 1.
                WizardPagerStep(index <= selectedIndex)
            } else {
                val isCurrentStep = index == selectedIndex
                // Otherwise only the current dot is filled, and the other dots show a hand pointer
                // and accept clicks.
                var modifier: Modifier = Modifier.pointerHoverIcon(
                    if (isCurrentStep) PointerIcon.Default else PointerIcon.Hand
                )
                // No click indication is drawn; remember inside repeat is tied to each dot's
                // position, so each dot keeps its own interaction source.
                modifier = modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = NoIndication,
                    onClick = {
                        if (index != selectedIndex) {
                            // Clicking the current dot does nothing, and so does clicking any dot
                            // when onClick is null.
                            onClick?.invoke(index)
                        }
                    },
                )
                WizardPagerStep(
                    selected = isCurrentStep,
                    modifier = modifier,
                )
            }
        }
    }
}

@Composable
fun WizardPagerStep(
    selected: Boolean,
    modifier: Modifier = Modifier,
    circleModifier: Modifier = Modifier,
) {
    // Animates between the primary and divider colours each time selected changes, using the
    // shared duration.
    val color by animateColorAsState(
        if (selected) MaterialTheme.colors.primary else DIVIDER_COLOR.current,
        defaultTween(DefaultAnimationDuration))
    Box(modifier = modifier.size(1.unit), contentAlignment = Alignment.Center) {
        // A 0.75 unit surface with 50 percent corners forms a circle centred in a 1 unit box.
        Surface(
            modifier = circleModifier.size(0.75.unit),
            shape = MaterialTheme.shapes.small.copy(CornerSize(percent = 50)),
            color = color,
        ) {}
    }
}
