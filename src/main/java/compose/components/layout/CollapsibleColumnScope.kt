package compose.components.layout

/**
 * Manages the explicitly expanded state of a single content elements of
 * a [CollapsibleColumn].
 */
interface CollapsibleColumnScope {
    /**
     * Ensure the content of this item is explicitly visible, if
     * it's within a [CollapsibleColumn] that has expand/collapse
     * behavior enabled.
     */
    fun ensureVisible(contentVisible: Boolean)

    fun ensureVisible() = ensureVisible(true)
}
