/*
 * Opens a folder picker that fits the current OS when invoked, and writes the chosen absolute path
 * into the shared text-field state. Linux uses a Swing JFileChooser limited to directories,
 * Windows calls a native folder selector on the window handle, and macOS shows an AWT FileDialog.
 * The state changes only when the new path differs from the current text. Each update copies the
 * existing TextFieldValue, so fields other than the text are kept.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.desktop.JBRFileDialog
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef
import compose.ApplicationWindow
import java.awt.FileDialog
import java.io.File
import javax.swing.JFileChooser
import javax.swing.UIManager
import org.tinylog.kotlin.Logger

internal class FilePickerAction(
    private val window: ApplicationWindow,
    private val path: String,
    private val pathState: MutableState<TextFieldValue>,
) : () -> Unit {
    override operator fun invoke() {
        if (OS.isLinux) {
            try {
                // If setting the system look and feel fails, the error is only logged and the
                // chooser still opens with the current look.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
            } catch (throwable: Throwable) {
                Logger.debug(throwable)
            }
            val chooser = JFileChooser()
            chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            // Linux and macOS start from the original `path`, while Windows starts from the edited
            // text in pathState.
            chooser.currentDirectory = File(path)
            val selectedOption = chooser.showOpenDialog(window.window)
            // A cancelled dialog or an unchanged selection leaves the state untouched.
            if (
                selectedOption != JFileChooser.APPROVE_OPTION ||
                pathState.value.text == chooser.selectedFile.absolutePath
            ) {
                return
            }
            pathState.value = pathState.value.copy(text = chooser.selectedFile.absolutePath)
        }
        if (OS.isWindows) {
            // Wraps the raw native window handle as an HWND so the folder dialog gets the window
            // as its owner.
            val handle = WinDef.HWND(Pointer.createConstant(window.handle))
            val folder = WString(pathState.value.text)
            val selectedDir = NativeInteropWin32.selectFolder(handle, folder).toString()
            if (selectedDir == pathState.value.text) return
            pathState.value = pathState.value.copy(text = selectedDir)
        }
        if (OS.isMac) {
            val fileDialog = FileDialog(window.window)
            fileDialog.file = path
            JBRFileDialog.get(fileDialog)?.let { it.hints = it.hints or 2 }
            fileDialog.isVisible = true
            // `file` is null when the dialog is dismissed, so nothing is written in that case.
            fileDialog.file?.let { _ ->
                var file = File(fileDialog.directory, fileDialog.file)
                // If a plain file is picked, its folder is used instead; for example, picking
                // /a/b.txt yields /a.
                if (!file.isDirectory) file = file.parentFile
                val result = file.absolutePath
                if (result != pathState.value.text) {
                    pathState.value = pathState.value.copy(text = result)
                }
            }
        }
    }
}
