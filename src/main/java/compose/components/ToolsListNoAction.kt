/*
 * A single shared callback object whose invocation has no effect.
 */
package compose.components

/**
 * Callback that does nothing.
 */
internal object ToolsListNoAction : () -> Unit {
    override fun invoke() {}
}
