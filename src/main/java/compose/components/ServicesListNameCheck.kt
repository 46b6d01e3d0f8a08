/*
 * Singleton callback that accepts a String and ignores it.
 */
package compose.components

internal object ServicesListNameCheck: (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
