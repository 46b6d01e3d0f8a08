/*
 * Navigates to the Settings screen when invoked as a callback, carrying the captured form fields.
 */
package compose.views

import compose.components.form.FormFields
import compose.navigation.Navigator
import navigation.Screen

internal class SettingsNavigateLambda(
    private val navigator: Navigator,
    private val fields: FormFields,
) : () -> Unit {
    /**
     * The captured fields are passed as highlightedField.
     */
    override operator fun invoke() = navigator.navigate(Screen.Settings(highlightedField = fields))
}
