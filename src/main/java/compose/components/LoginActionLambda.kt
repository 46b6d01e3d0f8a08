/*
 * Fills a services-action statistics event for a login from the service tab; the service name is
 * the second string that the companion unpacks once through decodeStrings and decodeString.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

internal class LoginActionLambda(private val eventGenerator: UIGenerator) : (UIServiceAction) -> Unit {
    override fun invoke(action: UIServiceAction) {
        action.action = UIAction.LOGIN
        action.generator = eventGenerator
        action.source = UISource.SERVICE_TAB
        action.service = actionStrings[1]
    }

    companion object {
        private val actionStrings = decodeStrings("")
    }
}

private val DECODE_TABLE = intArrayOf(82, 96, 85, 121, 98, 26, 73)

/** Splits the encoded text into chunks, each followed by the length character of the next one. */
private fun decodeStrings(encoded: String): Array<String> {
    val strings = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 15
    var index = -1
    // Starting at -1, the pre-increment puts the first 15-character chunk at offsets 0 to 14; the
    // character at offset 15 then gives the next chunk's length and is skipped by the next
    // increment.
    while (encoded.isNotEmpty()) {
        index++
        strings[count++] = decodeString(16, encoded.substring(index, index + chunkLength))
        index += chunkLength
        if (index >= encoded.length) break
        chunkLength = encoded[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

private fun decodeString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x49).toChar()
    }
    for (i in chars.indices) {
        // The mask cycles every 7 characters, so position 8 uses the second table entry XOR key
        // 16.
        chars[i] = (chars[i].code xor (key xor DECODE_TABLE[i % 7])).toChar()
    }
    return String(chars).intern()
}
