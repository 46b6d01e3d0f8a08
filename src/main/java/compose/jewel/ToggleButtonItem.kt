/*
 * Pairs a value of any type with the text shown for it.
 */
package compose.jewel

data class ToggleButtonItem<T>(val value: T, val text: String)
