/*
 * The operations that a wizard step's content may call on the wizard hosting it.
 */
package compose.components

/** What a [Wizard] step can do: scale vertical spaces to the window, and move between the steps. */
interface WizardScope {
    fun withVerticalRatio(value: Int): Float
    fun goBack()
    fun goForward()
}
