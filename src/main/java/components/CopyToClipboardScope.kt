/*
 * Declares the one thing that clipboard-copy content is given: a way to put a text on the
 * clipboard.
 */
package components

/** What the content of [CopyToClipboard] can do: put a text on the clipboard. */
interface CopyToClipboardScope {
    fun copy(text: String)
}
