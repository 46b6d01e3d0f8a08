/*
 * Lists what a connected service instance can be opened with; the browser is the only choice.
 */
package compose.components

/** What a connected service instance is opened with. */
enum class Launcher {
    Browser,
}
