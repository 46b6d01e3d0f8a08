/*
 * Shows a link to the onboarding screen next to a checkbox. The checkbox decides whether the
 * onboarding manager is reset before the link navigates. The strings array is built when the
 * object is initialized: each literal passes through decodeChars and then decodeString with its
 * key. The composable uses only strings[4] for the link text and strings[6] for the checkbox text.
 * The checkbox value lives in remembered Compose state and is read only at click time.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import compose.components.LinkButton
import compose.navigation.Navigator
import jewel.Checkbox
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator

internal object KitchenSinkOnboardingLink {
    val strings = arrayOf(
        decodeString(
            36,
            decodeChars(
                ""
            )
        ), decodeString(
            36,
            decodeChars(
                ""
            )
        ), decodeString(
            86,
            decodeChars(
                ""
            )
        ), decodeString(
            86,
            decodeChars(
                ""
            )
        ), decodeString(
            86,
            decodeChars(
                ""
            )
        ), decodeString(
            86,
            decodeChars(
                ""
            )
        ), decodeString(
            86,
            decodeChars(
                ""
            )
        )
    )

    @Composable
    operator fun invoke(scope: RowScope) {
        val navigator: Navigator = LocalNavigator.current
        val manager = LocalOnboardingManager.current
        // The state object is remembered, so the choice survives recomposition; the variable holds
        // the state object, not the value.
        var resetOnboarding = remember { mutableStateOf(false) }
        LinkButton(
            text = strings[4],
            onClick = {
                if (resetOnboarding.value) {
                    // The reset happens before navigate, so the manager is already reset when the
                    // onboarding screen is requested.
                    manager.reset()
                }
                navigator.navigate(Screen.Onboarding)
            }
        )
        Spacer(Modifier.width(3.unit))
        Checkbox(
            text = strings[6],
            checked = resetOnboarding.value,
            onCheckedChange = remember(resetOnboarding) { { checked: Boolean -> resetOnboarding.value = checked } }
        )
    }

    /**
     * Only a one-char literal is changed here, by an XOR with 48; longer literals pass through
     * unchanged.
     */
    fun decodeChars(string: String) = string.toCharArray().apply{
        if (size == 1) set(0, (get(0).code xor 48).toChar())
    }

    // XORs each char with the key and a constant chosen by its position
    fun decodeString(init:Int, chars:CharArray) = String(chars.apply {
            // The array is changed in place and then copied into an interned String; index i takes
            // its constant from i % 7, so indices 0 and 7 match.
            for (i in 0 until size) {
                val cr:Int = when(i % 7){
                    0 ->  79
                    1 ->  26
                    2 ->  40
                    3 ->  33
                    4 ->  9
                    5 ->  124
                    else -> 48
                }
                 chars[i] = (chars[i].code xor (init xor cr)).toChar()
            }
        }).intern()
}
