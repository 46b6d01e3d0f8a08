/*
 * A callback that does nothing, for slots that need a () -> Unit.
 */
package compose.components

internal object ToolsListEmptyAction : () -> Unit {
  override fun invoke() {
    // Does nothing
  }
}
