/*
 * Composes Dialog with fixed texts and lambdas that append to a list, then clicks its buttons by
 * test tag. Each action records the generator value it receives, so the list shows both which
 * action ran and how it was triggered.
 */
package compose.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import org.junit.Assert.assertEquals
import org.junit.Test

/** Dialog primary and secondary actions. */
@OptIn(ExperimentalTestApi::class)
class DialogTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private val actions = mutableListOf<String>()

    private fun androidx.compose.ui.test.ComposeUiTest.showDialog(dismissButton: String?) {
        setContent {
            Dialog(
                text = "text",
                primaryButton = "primary",
                onPrimaryAction = { actions += "primary $it" },
                dismissButton = dismissButton,
                onDismissAction = { actions += "dismiss $it" },
            )
        }
        waitForIdle()
    }

    @Test
    fun `the primary button runs the primary action`() = runComposeUiTest {
        showDialog(dismissButton = "secondary")
        onNodeWithTag(DialogTestTags.primaryButton).performClick()
        // A click from the test framework is reported as a mouse action.
        assertEquals(listOf("primary ${UIGenerator.MOUSE}"), actions)
    }

    @Test
    fun `the secondary button runs the dismiss action`() = runComposeUiTest {
        showDialog(dismissButton = "secondary")
        onNodeWithTag(DialogTestTags.secondaryButton).performClick()
        assertEquals(listOf("dismiss ${UIGenerator.MOUSE}"), actions)
    }

    @Test
    fun `a dialog without a dismiss button has no secondary button`() = runComposeUiTest {
        // With dismissButton null, the dialog does not compose the secondary button at all.
        showDialog(dismissButton = null)
        onNodeWithTag(DialogTestTags.primaryButton).assertExists()
        onNodeWithTag(DialogTestTags.secondaryButton).assertDoesNotExist()
    }
}
