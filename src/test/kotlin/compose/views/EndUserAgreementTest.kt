/*
 * Covers the end-user agreement screen shown after technical onboarding. Accepting must persist
 * the agreement and the statistics choice, and a later window must then open straight on Main.
 * Declining ends the program, so that case runs DeclineAgreement in a separate JVM. The test
 * checks the child's exit code and that nothing was accepted.
 */
package compose.views

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class EndUserAgreementTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun `the accepted agreement is kept with the statistics choice, and is not asked again`() {
        val dataDir = folder.root
        // Marking technical onboarding done makes the window start on the agreement screen instead
        // of earlier onboarding steps.
        OnboardingManagerImpl(dataDir).finishTechnicalOnboarding()
        runComposeUiTest {
            val window = createWindow(dataDir)
            showContent(window)
            assertEquals(Screen.EndUserAgreement, window.navigator.current.value)

            onNodeWithText("Send anonymous usage statistics").performClick()
            onNodeWithText("Accept").performClick()

            assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
        }
        // The first UI run is over; fresh managers read the agreement and settings back from disk.
        assertTrue(EndUserAgreementManagerImpl(dataDir).accepted)
        assertTrue(SettingsManagerImpl(dataDir).settings.value.statistics.allowStats)
        // A second window on the same folder must skip the agreement and open on Main.
        runComposeUiTest {
            val window = createWindow(dataDir)
            showContent(window)
            assertEquals(Screen.Main, window.navigator.current.value)
        }
    }

    @Test
    fun `declining the agreement ends the program`() {
        // Declining ends the process, which would kill the test runner, so a separate headless JVM
        // is started with the same classpath and the data folder as its argument.
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            DeclineAgreement::class.java.name, folder.root.path
        ).redirectErrorStream(true).redirectOutput(folder.newFile("out.log")).start()

        // Expects the child to exit within 60 seconds; exit code 0 differs from the 3
        // DeclineAgreement uses when the program did not end by itself.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue())
        assertFalse(EndUserAgreementManagerImpl(folder.root).accepted)
    }
}

/** Started in a JVM of its own: declines the agreement on the data folder `args[0]`, as the program's first run. */
@OptIn(ExperimentalTestApi::class)
object DeclineAgreement {
    /**
     * A static main lets the JVM start this object as an entry point.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        OnboardingManagerImpl(File(args[0])).finishTechnicalOnboarding()
        runComposeUiTest {
            showContent(createWindow(File(args[0])))
            onNodeWithText("Decline").performClick()
            // the program is to end here; the effects run while the test waits
            repeat(200) {
                waitForIdle()
                Thread.sleep(50)
            }
        }
        // Reached only if declining did not end the process; exit code 3 makes the parent's
        // assertion fail.
        exitProcess(3)
    }
}
