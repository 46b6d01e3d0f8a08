package views

import com.jetbrains.toolbox.OSIntegrationManager

suspend fun openUrl(
    uriHandler: OSIntegrationManager
) {
    uriHandler.openUrl("")
}
