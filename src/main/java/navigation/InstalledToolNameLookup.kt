/*
 * Looks up the display name of one installed tool. Invoking the lookup scans the local entries for
 * the first one whose feed item application type and channel match the settings' id and channel.
 * It returns that entry's non-empty custom name, or else its name-and-version string, and throws
 * NoSuchElementException when no entry matches.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import java.util.NoSuchElementException

internal class InstalledToolNameLookup(
    private val localTools: List<ApplicationManagerModelLocalEntryModel>,
    private val settings: Screen.InstalledToolSettings,
) : () -> String {
    override fun invoke(): String = localTools.firstNotNullOfOrNull {
        if (
            it.feedItem.applicationType == settings.idAndChannel.applicationId &&
            it.channelId == settings.idAndChannel.channelId
        ) it.settings?.customName?.takeIf { it.isNotEmpty() } ?: it.feedItem.nameAndVersion
        else null
    } ?: throw NoSuchElementException(NOT_FOUND_MESSAGE)
}

private val STRING_MASKS = intArrayOf(99, 61, 24, 27, 114, 107, 93)

// The message is kept encoded and decoded when the file is loaded.
private val NOT_FOUND_MESSAGE: String = decodeString(108, prepareChars(""))

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) chars[0] = (chars[0].code xor 0x5d).toChar()
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Each char is XORed with the key combined with a mask picked by index modulo 7, so the
        // masks repeat every seven chars.
        chars[index] = (chars[index].code xor (key xor STRING_MASKS[index % 7])).toChar()
    }
    return String(chars).intern()
}
