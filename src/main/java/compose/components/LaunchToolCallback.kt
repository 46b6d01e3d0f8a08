/*
 * Function object whose invoke does nothing except call onToolLaunched.
 */
package compose.components

class LaunchToolCallback(val onToolLaunched: () -> Unit) : (() -> Unit) {

    override fun invoke() {
        onToolLaunched()
    }

}
