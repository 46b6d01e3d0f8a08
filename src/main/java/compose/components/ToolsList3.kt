package compose.components

/**
 * Callback that does nothing.
 */
internal object ToolsList3 : () -> Unit {
    override fun invoke() {}
}
