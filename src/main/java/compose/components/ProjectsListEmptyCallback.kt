/*
 * Provides a callback that does nothing when invoked.
 */
package compose.components

internal object ProjectsListEmptyCallback {

    operator fun invoke() {
        // NO-OP
    }
}
