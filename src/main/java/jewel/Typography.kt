/*
 * Adds named text styles on Material's Typography, each mapped to an existing style, plus an
 * Indication that draws no feedback at all.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** Small body text. */
val Typography.body3: TextStyle
    get() = caption

/** The text of a dialog. */
val Typography.dialogText: TextStyle
    get() = body2

/** The title of a dialog. */
val Typography.dialogTitle: TextStyle
    get() = subtitle1.copy(fontWeight = FontWeight.Bold)

/** Shows no feedback on press or hover. */
object NoIndication : Indication {
    // Draws the content and nothing more, so presses and hovers leave no mark.
    private object Instance : IndicationInstance {
        override fun ContentDrawScope.drawIndication() = drawContent()
    }

    // Every call returns the same singleton, and interactionSource is never read.
    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance = remember { Instance }
}
