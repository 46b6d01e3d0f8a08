/*
 * The settings fields a link may target, each carrying a readable label.
 */
package compose.components.form

/** The settings fields that a link can open the settings screen on, highlighted. */
enum class FormFields(val readableName: String) {
    None("None"),
    Account("Account"),
    Proxy("Proxy"),
    ProxyUrl("Proxy URL"),
    ProxyPacUrl("Proxy PAC URL"),
    ShellScripts("Shell scripts"),
}
