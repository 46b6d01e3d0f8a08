/*
 * A function object that accepts a UI generator value and discards it.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private object GridItemGeneratorHandler: (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
        // Intentionally does nothing.
    }
}
