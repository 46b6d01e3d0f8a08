/*
 * Sets up a UIToolAction as a mouse-generated OPEN event. The tool value comes from index 2 of the
 * decoded string table and the link type from index 0. The table is built once by splitting a
 * literal into length-prefixed chunks and XOR-unmasking each one.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal object ToolOpenWebsiteAction4 : (UIToolAction) -> Unit {
  private val strMask = intArrayOf(
    0x62, 0x74, 0x55, 0x02, 0x10, 0x22, 0x3E,
  )

  // The first chunk has a fixed length; every further chunk is prefixed by its length.
  private val strings: Array<String> = run {
    @Suppress("SpellCheckingInspection") val encoded = ""
    val length = encoded.length
    // The first chunk has 4 characters. After it, ofs points at the prefix character that gives
    // the next chunk's length.
    var chunkLength = 4
    var ofs = -1
    MutableList(3) { "" }.apply {
      while (length > 0) {
        ofs++
        add(decode(0x46, encoded.substring(ofs, ofs + chunkLength).toCharArray().xorChars()))
        ofs += chunkLength
        if (ofs >= length) break
        chunkLength = encoded[ofs].code
      }
    }.toTypedArray()
  }

  override fun invoke(action: UIToolAction) {
    action.action = UIAction.OPEN
    action.generator = UIGenerator.MOUSE
    action.tool = strings[2]
    action.linkType = strings[0]
  }

  private fun CharArray.xorChars(): CharArray {
    // Only a chunk of a single character is flipped with '>' here.
    if (size < 2) this[0] = (this[0].code xor '>'.code).toChar()
    return this
  }

  /**
   * For i = 0 the key is 0x46 xor 0x62 = 0x24. From i = 7 on, the mask repeats.
   */
  private fun decode(salt: Int, s: CharArray): String = s.mapIndexed { i, c ->
    (c.code xor (salt xor strMask[i % strMask.size])).toChar()
  }.toCharArray().concatToString().intern()
}
