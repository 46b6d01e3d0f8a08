/*
 * Shows a rich tooltip whose body is a SearchInputRowContent built with the same i18n; the with
 * block brings its BoxScope extension invoke into scope.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import compose.jewel.RichTooltip

import org.xnap.commons.i18n.I18n

class SearchInputTooltip(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke() {
        RichTooltip {
            with(SearchInputRowContent(i18n)) {
                invoke()
            }
        }
    }
}
