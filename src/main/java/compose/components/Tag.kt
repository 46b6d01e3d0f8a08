/*
 * Defines text tags that render themselves as annotated strings, and a factory that picks a
 * concrete tag type from a raw name. toAnnotatedString wraps whatever an implementation's annotate
 * appends inside a name annotation and an id annotation. Readers of the result can therefore
 * recover which tag produced each span.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString

interface Tag {
    val id: String
    val name: TagName
    val content: String

    @Composable
    fun AnnotatedString.Builder.annotate(annotated: Boolean)

    @Composable
    fun toAnnotatedString(annotated: Boolean): AnnotatedString {
        return buildAnnotatedString {
            pushStringAnnotation(tag = TAG_NAME_ANNOTATION_TAG, annotation = name.rawName)
            pushStringAnnotation(tag = TAG_ID_ANNOTATION_TAG, annotation = id)
            annotate(annotated)
            // Pops run in reverse push order: the id first, then the name.
            pop()
            pop()
        }
    }

    companion object {
        const val TAG_ID_ANNOTATION_TAG = ""
        const val TAG_NAME_ANNOTATION_TAG = ""

        /**
         * Each TagName's rawName is checked in turn, and any unmatched name falls back to TextTag.
         * Url and Link both give LinkTag and differ only in external.
         */
        fun fromRawName(
            rawName: String,
            id: String,
            content: String,
        ): Tag {
            return when {
                rawName == TagName.Preformatted.rawName -> PreformattedTag(id, content)
                rawName == TagName.Bold.rawName -> BoldTag(id, content)
                rawName == TagName.Url.rawName -> LinkTag(id, content, external = true)
                rawName == TagName.Link.rawName -> LinkTag(id, content, external = false)
                rawName == TagName.Icon.rawName -> IconTag(id, content)
                else -> TextTag(id, content)
            }
        }
    }
}
