package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

/** The tool that the user asked to uninstall ([remove]: to remove it with its data), and how the request came. */
data class ToolUninstallInfo(
    val name: String,
    val applicationType: String,
    val channelId: String,
    val remove: Boolean = false,
    val eventGenerator: UIGenerator = UIGenerator.MOUSE,
)
