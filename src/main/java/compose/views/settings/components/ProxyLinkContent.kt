/*
 * Shows a single link button whose translated text is entry 1 of a decoded label table. Clicking
 * it runs an OpenProxyLinkAction built from the OS integration manager. The table is decoded with
 * the same chunked xor scheme as the proxy field, but with its own key, masks and first chunk
 * length.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.LinkButton
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

@Composable
internal fun AnimatedVisibilityScope.ProxyLinkContent(
  i18n: I18n,
  osIntegration: OSIntegrationManager
) {
  // Top 2 units and bottom 1 unit replace the default vertical paddings. Start and end keep the
  // defaults for left-to-right.
  Field(
    paddings =
      PaddingValues(
        start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
        top = 2.unit,
        end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
        bottom = 1.unit),
  ) {
    LinkButton(
      text = i18n.tr(ProxyLinkLabels.labels[1]),
      onClick = OpenProxyLinkAction(osIntegration))
  }
}

// Decodes the packed, encoded label strings.
private object ProxyLinkLabels {

  val labels: Array<String> = buildLabels()

  @Suppress("UNCHECKED_CAST")
  private fun buildLabels(): Array<String> {
    val result = Array<String?>(3) { "" }
    var count = 0
    val packed = ""
    val length = packed.length
    // The first chunk length is the code of '+', which is 43.
    var chunkLength = '+'.code
    var start = -1
    while (length > 0) {
      start++
      result[count++] = decode(29, packed.substring(start, start + chunkLength).toMaskedChars())
      start += chunkLength
      if (start >= length) break
      chunkLength = packed[start].code
    }
    // Every slot starts non-null, so the cast from Array<String?> holds even for slots the loop
    // never fills.
    return result as Array<String>
  }

  private fun String.toMaskedChars(): CharArray {
    val chars = toCharArray()
    // Single-character chunks get an extra xor with 0x3b.
    if (chars.size < 2) chars[0] = chars[0].code.xor(0x3b).toChar()
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 127
        1 -> 7
        2 -> 110
        3 -> 80
        4 -> 120
        5 -> 49
        else -> 59
      }
      chars[i] = chars[i].code.xor(key.xor(mask)).toChar()
    }
    return String(chars).intern()
  }
}
