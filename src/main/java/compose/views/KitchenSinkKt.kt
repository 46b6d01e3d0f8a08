/*
 * Builds a showcase screen of controls and unpacks the checkbox labels from packed string tables.
 * KitchenSink places KitchenSinkContent inside a View. Controls stacks many rows, and each row is
 * wrapped in Field so they all share the same padding and alignment. Two checkboxes read one
 * remembered Boolean: the first one changes it, and the second, which is disabled, only displays
 * it.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import components.layout.View

import jewel.Checkbox
import jewel.unit

// Encoded texts of the first checkbox field.
private val firstCheckboxStrings: Array<String> =
   decodeStrings("", 3, 11, 83, intArrayOf(112, 106, 74, 28, 34, 80, 1), 1)

// Encoded texts of the second checkbox field.
private val secondCheckboxStrings: Array<String> =
   decodeStrings("", 2, 11, 29, intArrayOf(13, 29, 10, 41, 109, 116, 120), 0x78)

/**
 * Decodes a packed string table: entries follow one another, each one after a
 * character holding its length (the length of the first entry is given).
 */
private fun decodeStrings(
   data: String,
   size: Int,
   firstLength: Int,
   key: Int,
   masks: IntArray,
   shortMask: Int,
): Array<String> {
   val out = Array<String?>(size) { "" }
   var index = 0
   val count = data.length
   var length = firstLength
   // Starts at -1 because each pass increments it first. On later passes that increment also steps
   // over the length character that sits before the entry.
   var position = -1
   // The loop condition never changes inside the loop, so the loop ends only through the break
   // once position reaches the end of data.
   while (count > 0) {
      position++
      val decoded = toCharsPadded(data.substring(position, position + length), shortMask)
      var j = 0
      while (decoded.size > j) {
         val value = decoded[j]
         val mask = masks[j % 7]
         // Each character is XORed with key and with a mask chosen by its index modulo 7, so the
         // masks repeat every seven characters within an entry.
         decoded[j] = (value.code xor (key xor mask)).toChar()
         j++
      }
      out[index++] = String(decoded).intern()
      // Worked example with firstLength 11: the first entry is data[0, 11), position becomes 11,
      // and data[11] gives the next length; the next pass then starts reading at 12.
      position += length
      if (position >= count) {
         break
      }
      length = data[position].code
   }
   @Suppress("UNCHECKED_CAST")
   return out as Array<String>
}

/**
 * A one-character entry gets an extra XOR with mask before the per-position XOR is applied; longer
 * entries are returned unchanged.
 */
private fun toCharsPadded(value: String, mask: Int): CharArray {
   val chars = value.toCharArray()
   if (chars.size < 2) {
      chars[0] = (chars[0].code xor mask).toChar()
   }
   return chars
}

@Composable
public fun KitchenSink() {
   View(
      content = { KitchenSinkContent() },
   )
}

@Composable
private fun Field(
   padding: Dp = 1.unit,
   content: @Composable RowScope.() -> Unit,
) {
   // Every control row fills the full width, starts at the left edge, aligns its children to the
   // top and has vertical padding that defaults to 1.unit.
   Row(
      modifier = Modifier.padding(vertical = padding).fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
      content = content,
   )
}

@Composable
internal fun Controls() {
   Field { KitchenSinkRowContent(this) }
   Field { ComposableSingletonsKitchenSinkKt3.invoke(this) }
   Field { KitchenSinkLambda4(this) }
   Field { ComposableSingletonsKitchenSinkKt5(this) }
   Field { ComposableSingletonsKitchenSinkKt6(this) }
   Field { ComposableSingletonsKitchenSinkKt7(this) }
   Field { with(KitchenSinkToggleGroupContent) { invoke() } }
   Field { KitchenSink45.invoke(this) }
   Field { KitchenSinkLabel(this) }
   Field { KitchenSinkLink(this) }
   Field { KitchenSinkLinkRow() }
   Field { KitchenSinkDisabledLink(this) }
   Field { KitchenSinkExternalLink(this) }
   Field { KitchenSinkRow() }
   Field { KitchenSinkDropdownRow() }
   Field { KitchenSink36() }
   Field { with(KitchenSinkRow38) { invoke() } }
   Field { KitchenSink22.invoke(this) }
   Field { KitchenSinkKt20(this) }
   Field { KitchenSinkLambda21() }
   Field { KitchenSink23.invoke(this) }
   Field { statefulInput() }

   // Remembered once per composition of Controls and shared by the two checkbox rows below.
   val state = remember { mutableStateOf(false) }
   Field {
      val value = state.value
      // Keyed on state so the same handler instance is kept across recompositions while state is
      // unchanged.
      val action = remember(state) {
         { checked: Boolean -> state.value = checked }
      }
      Checkbox(firstCheckboxStrings[2], value, action)
   }
   Field {
      val value = state.value
      // Disabled, with a handler that does nothing, so it only shows the value set by the first
      // checkbox.
      Checkbox(
         secondCheckboxStrings[1],
         value,
         {},
         enabled = false,
      )
   }
   Field { plainInput() }
   Field { otherInput() }
   Field { KitchenSink46.invoke(this) }
   Field { ComposableSingletonsKitchenSinkKt30.invoke() }
   Field { ComposableSingletonsKitchenSinkKt31.invoke() }
   Field { ComposableSingletonsKitchenSinkKt32.invoke() }
   Field { ComposableSingletonsKitchenSinkKt34.invoke(this) }
   Field { ComposableSingletonsKitchenSinkKt35.invoke() }
   Field { KitchenSinkLambda40(this) }
   Field { KitchenSink42(this) }
   Field { KitchenSinkOnboardingLink(this) }
   Field { KitchenSink44.invoke(this) }
   Field { ComposableSingletonsKitchenSinkKt47(this) }
   Field { ComposableSingletonsKitchenSinkKt48(this) }
   Field { ComposableSingletonsKitchenSinkKt49(this) }
}
