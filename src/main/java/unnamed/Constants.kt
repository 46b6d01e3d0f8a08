/*
 * Holds the app's link constants, window sizes, paddings and theme-aware colors. The link texts
 * are filled by unpack into lists during top-level initialization. The URL values then read those
 * lists by index, so the lists must stay declared above them, because Kotlin initializes top-level
 * properties in declaration order. The report-issue link is built once, from the build version and
 * the current kernel name.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import jewel.unit

/**
 * Both unpack calls share one table and mask and differ only in first chunk length and key.
 */
private val strings: Array<String> = MutableList(13) { "" }.also {
    unpack("", 3, 8, intArrayOf(109, 73, 45, 58, 61, 41, 30), 0x1e, it)
    unpack("", 35, 27, intArrayOf(109, 73, 45, 58, 61, 41, 30), 0x1e, it)
}.toTypedArray()
/**
 * Only index 1 is read, as the prefix put before each excluded OS name.
 */
private val osArgStrings: List<String> = MutableList(2) { "" }.also {
    unpack("", 2, 58, intArrayOf(65, 11, 19, 94, 35, 77, 58), 0x3a, it)
}
@JvmField
val HOMEPAGE_URL: String = strings[10]
@JvmField
val FAQ_URL: String = strings[4]
@JvmField
val SHORTCUTS_URL: String = strings[11]
@JvmField
val BLOG_URL: String = strings[2]
val REPORT_ISSUE_URL: String = generateReportIssueUrl()
@JvmField
val JBA_REGISTER_URL: String = strings[8]
@JvmField
val SPACE_REGISTER_URL: String = strings[1]
const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5
val APP_HORIZONTAL_PADDING = 3.unit
val APP_VERTICAL_PADDING = 2.unit
val HEADER_BACKGROUND = Color(0xFF121314)
/**
 * First color is used in the light theme, second in the dark; single-color entries below use one
 * color for both.
 */
val HOVER_BACKGROUND = FeatureColor(Color(0xFFEBF6FF), Color(0xFF2E3338))
val MENU_HOVER_BACKGROUND = FeatureColor(HOVER_BACKGROUND.light, Color(0xFF3E4347))
val SECONDARY_TEXT_COLOR = FeatureColor(Color(0xFF808080), Color(0xFF989899))
val WARNING_TEXT_COLOR = FeatureColor(Color(0xFFCC8B00), Color(0xFFEDA200))
val LINK_HOVER_COLOR = FeatureColor(Color(0xFF1264CC), Color(0xFF7CBAF7))
val DIVIDER_COLOR = FeatureColor(Color(0xFFE5E9ED), Color(0xFF5B5D5E))
val BORDER_COLOR = FeatureColor(Color(0xFFB8D1E5), Color(0xFF5B5D5E))
val DIALOG_BACKGROUND = FeatureColor(Color.White, Color(0xFF363A40))
val CALLOUT_BACKGROUND = FeatureColor(Color(0xFF101314), Color(0xFF363A40))
val CALLOUT_TEXT_COLOR = FeatureColor(Color(0xFF989899))
val NEW_INDICATOR_CONTENT_COLOR = FeatureColor(Color.White)
val NEW_INDICATOR_BACKGROUND = FeatureColor(Color(0xFFEA368A))
val INPUT_PLACEHOLDER_COLOR = FeatureColor(Color(0xFFB9B9B9), Color(0xFF656566))

private fun generateReportIssueUrl(): String {
    // Of three OS names, the one equal to OS.kernelName is dropped; for example, if it matches
    // one, the other two are each prefixed and joined with strings[0].
    val oses = listOf(strings[7], strings[3], strings[5])
    val kernelName = OS.kernelName
    val removeOsesArg = oses
        .filter { it != kernelName }
        .joinToString(strings[0]) { "${osArgStrings[1]}$it" }
    return "${strings[6]}${Build.version}${strings[12]}$removeOsesArg${strings[9]}$kernelName"
}

// Splits a block of length-prefixed chunks and unmasks each chunk into the target list.
private fun unpack(block: String, firstLength: Int, key: Int, table: IntArray, singleMask: Int, into: MutableList<String>) {
    var length = firstLength
    var index = -1
    // Each later chunk's length is read from the character right after the previous chunk, and
    // index++ steps past it.
    while (block.length > 0) {
        index++
        val array = block.substring(index, index + length).toCharArray()
        // A one-character chunk gets an extra xor with singleMask before the shared masking.
        if (array.size < 2) {
            array[0] = (array[0].code xor singleMask).toChar()
        }
        for (i in array.indices) {
            // Per-character mask is key xor a table entry, cycling through the seven entries by
            // position.
            array[i] = (array[i].code xor (key xor table[i % 7])).toChar()
        }
        into.add(String(array).intern())
        index += length
        if (index >= block.length) break
        length = block[index].code
    }
}
