/*
 * Sets up a data folder holding tool-data for an uninstalled tool and for an installed one. The
 * test goes from Settings to the leftover folders screen and deletes the leftover group after
 * confirmation. The installed tool's folder has to survive.
 */
package compose.views

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import compose.components.DialogTestTags
import compose.components.form.FormFields
import java.io.File
import navigation.Screen
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class LeftoverIDEDirectoriesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** The buttons whose caption is hidden. */
    private val blankButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasText("", substring = false)

    @Test
    fun `the settings lead to the leftover folders of uninstalled tools, which are deleted after the confirmation`() = runComposeUiTest {
        val dataDir = agreedDataDir(folder.root)
        // editor has settings folders but no apps folder, so its folders count as left over;
        // viewer has both and counts as installed.
        val editor = listOf(File(dataDir, "tool-data/editor/release"), File(dataDir, "tool-data/editor/release-2"))
        editor.forEach { File(it, "options.xml").apply { parentFile.mkdirs() }.writeText("<options/>") }
        val installed = File(dataDir, "tool-data/viewer/release").apply { mkdirs() }
        File(dataDir, "apps/viewer/release/1").mkdirs()
        val window = createWindow(dataDir)
        showContent(window)
        window.navigator.navigate(Screen.Settings(highlightedField = FormFields.ShellScripts))
        // The settings screen loads asynchronously; the test waits until exactly two caption-less
        // buttons exist, the second being the leftover folders' row.
        waitUntil(5_000) { onAllNodes(blankButton).fetchSemanticsNodes().size == 2 }

        onAllNodes(blankButton)[1].performClick() // the leftover folders' row
        eventually(true) { window.navigator.current.value is Screen.LeftoverIDEDirectories }
        waitUntil(5_000) { onAllNodes(hasText("editor")).fetchSemanticsNodes().isNotEmpty() }
        // Each leftover folder is listed by absolute path, and the installed tool's folder is not.
        editor.forEach { onNodeWithText(it.absolutePath).assertExists() }
        onNodeWithText(installed.absolutePath).assertDoesNotExist()

        onAllNodes(blankButton)[0].performClick() // the group's Remove
        onNodeWithTag(DialogTestTags.primaryButton).performClick()

        // Confirming deletes every leftover folder but leaves the installed tool's folder in
        // place; the screen then shows its empty message.
        assertFalse(eventually(false) { editor.any { it.exists() } })
        assertTrue(installed.isDirectory)
        waitUntil(5_000) { onAllNodes(hasText("No folders are left by uninstalled tools.")).fetchSemanticsNodes().isNotEmpty() }
    }
}
