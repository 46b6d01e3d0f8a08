/*
 * Starts a chosen tool for a project's first VCS entry, passing one argument built from decoded
 * text around the remote URL. A project with no VCS entry is logged with its name and nothing
 * starts. The text pieces come from a table filled once when the file class loads, by splitting
 * encoded chunks and XOR-decoding each one.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import org.tinylog.kotlin.Logger

// Strings used by cloneMenuStart, decoded when the file class loads
private val cloneMenuStrings: Array<String?> = decodeCloneMenuStrings()

/**
 * Only the first vcsInfo entry is used; later entries are ignored.
 */
suspend fun cloneMenuStart(project: ApplicationManagerModelProjectEntry.ProjectJson, applicationManager: ApplicationManager, item: ToolEntryForCloning) {
    val vcsInfo = project.vcsInfo.firstOrNull() ?: run {
        Logger.error(cloneMenuStrings[2] + project.name)
        return
    }
    applicationManager.startApplication(item.applicationIdAndChannel.applicationId, item.applicationIdAndChannel.channelId, listOf(cloneMenuStrings[0] + vcsInfo.getRemoteUrl() + cloneMenuStrings[1]))
}

// Splits two length-prefixed blobs into chunks and decodes each chunk
private fun decodeCloneMenuStrings(): Array<String?> {
    val result = Array<String?>(4) { "" }
    var count = 0
    var blob = ""
    var length = blob.length
    var chunkLength = 44
    var key = 7
    var position = -1
    var secondBlob = false
    while (blob.length > 0) {
        // The position is advanced past the length character before each chunk is read.
        position++
        result[count++] = decodeString(key, decodeChars(blob.substring(position, position + chunkLength)))
        position += chunkLength
        if (position < length) {
            // The character after a chunk gives the next chunk's length.
            chunkLength = blob[position].code
            continue
        }
        // After the first blob ends, the loop switches to the second blob with its own key and
        // first chunk length; after the second, it stops.
        if (secondBlob) {
            break
        }
        blob = ""
        length = blob.length
        chunkLength = 24
        key = 124
        position = -1
        secondBlob = true
    }
    return result
}

private fun decodeChars(text: String): CharArray {
    val chars = text.toCharArray()
    // A chunk of one character gets an extra XOR with 0x1c first.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1c).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 82
            1 -> 52
            2 -> 4
            3 -> 59
            4 -> 73
            5 -> 59
            else -> 28
        }
        // Each character is XORed with the key XOR the mask for its index mod 7, so index 8 uses
        // mask 52.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
