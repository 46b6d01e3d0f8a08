/*
 * Pairs each tag kind with its raw name; Text marks plain runs between tags.
 */
package compose.components

/** The tags that a [TaggedText] knows, by the name they are written with: `<b>bold</b>`. */
enum class TagName(val rawName: String) {
    Bold("b"),
    Url("url"),
    Link("link"),
    Preformatted("pre"),
    Icon("icon"),
    Text("text"),
}
