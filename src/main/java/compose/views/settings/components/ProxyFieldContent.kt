/*
 * Shows a radio-button group for choosing a proxy type and writes each choice back into the shared
 * settings flow held by the settings manager. The group lists every ProxyType except DISABLED.
 * Each item takes its label from the supplied description map, or falls back to a translated entry
 * of the decoded label table. The field is tagged as the proxy form field only while proxy is
 * enabled in the current settings snapshot.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field
import compose.components.form.FormFields
import compose.components.form.DefaultFieldPaddings
import compose.components.form.formField

import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit

import kotlinx.coroutines.flow.update

import org.xnap.commons.i18n.I18n

@Composable
internal fun AnimatedVisibilityScope.ProxyFieldContent(
  settingsState: State<SelfSettings>,
  proxyType: ProxyType,
  proxyTypeDescriptions: Map<ProxyType, String>,
  i18n: I18n,
  settingsManager: SettingsManager
) {
  // The start padding is the default plus 2.5 units, which sets the radio group slightly inward.
  // All paddings are resolved for left-to-right layout only.
  Field(
    modifier = if (settingsState.value.proxy.enabled)
      Modifier.formField(FormFields.Proxy)
    else
      Modifier,
    paddings =
      PaddingValues(
        start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr) + 2.5.unit,
        top = DefaultFieldPaddings.calculateTopPadding(),
        end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
        bottom = DefaultFieldPaddings.calculateBottomPadding()),
  ) {
    // The item shown as selected comes from the proxyType parameter, not from settingsState. A
    // pick copies the settings and changes only the proxy type, so enabled and the other proxy
    // fields stay as they were.
    RadioButtonGroup(
      items =
        (ProxyType.values().filterNot { it == ProxyType.DISABLED }
            .map { type ->
              RadioItem(
                label = proxyTypeDescriptions
                  .getOrDefault(type, i18n.tr(ProxyFieldLabels.labels[1])),
                value = type)
            }),
      selected = proxyType,
    ) { selectedProxyType ->
      settingsManager.settings.update { settings: SelfSettings ->
        settings.copy(proxy = settings.proxy.copy(type = selectedProxyType))
      }
    }
  }
}

// Decodes the packed, encoded label strings.
private object ProxyFieldLabels {

  /**
   * Built once, on first access to the object; index 1 serves as the fallback label.
   */
  val labels: Array<String> = buildLabels()

  @Suppress("UNCHECKED_CAST")
  private fun buildLabels(): Array<String> {
    val result = Array<String?>(3) { "" }
    var count = 0
    val packed = ""
    val length = packed.length
    var chunkLength = '\u000b'.code
    var start = -1
    // Each chunk after the first is preceded by a character whose code gives its length. The first
    // length is fixed by the initial value, and start steps past the length character before
    // slicing.
    while (length > 0) {
      start++
      result[count++] = decode(81, packed.substring(start, start + chunkLength).toMaskedChars())
      start += chunkLength
      if (start >= length) break
      chunkLength = packed[start].code
    }
    return result as Array<String>
  }

  private fun String.toMaskedChars(): CharArray {
    val chars = toCharArray()
    // Single-character chunks get an extra xor with 0x3f before decode.
    if (chars.size < 2) chars[0] = chars[0].code.xor(0x3f).toChar()
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // Each character is xored with key xor a mask picked by position mod 7. For example,
      // position 0 with key 81 uses 81 xor 113 = 32.
      val mask = when (i % 7) {
        0 -> 113
        1 -> 62
        2 -> 120
        3 -> 110
        4 -> 96
        5 -> 10
        else -> 63
      }
      chars[i] = chars[i].code.xor(key.xor(mask)).toChar()
    }
    // intern returns the pooled instance, so equal labels share one string.
    return String(chars).intern()
  }
}
