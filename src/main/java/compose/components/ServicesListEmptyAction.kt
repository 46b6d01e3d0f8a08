/*
 * Singleton no-op callback for places that need a () -> Unit.
 */
package compose.components

internal object ServicesListEmptyAction: () -> Unit {

    override fun invoke() {
    }

}
