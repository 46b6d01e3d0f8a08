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
private val firstCheckboxStrings: Array<String> = Array(3) { "" } // the table's data is absent from this source: its entries stay empty

// Encoded texts of the second checkbox field.
private val secondCheckboxStrings: Array<String> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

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
   val out = arrayOfNulls<String>(size)
   var index = 0
   val count = data.length
   var length = firstLength
   var position = -1
   while (true) {
      position++
      val decoded = toCharsPadded(data.substring(position, position + length), shortMask)
      var j = 0
      while (decoded.size > j) {
         val value = decoded[j]
         val mask = masks[j % 7]
         decoded[j] = (value.code xor (key xor mask)).toChar()
         j++
      }
      out[index++] = String(decoded).intern()
      position += length
      if (position >= count) {
         break
      }
      length = data[position].code
   }
   @Suppress("UNCHECKED_CAST")
   return out as Array<String>
}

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
      content = `ComposableSingletons$KitchenSinkKt`.`lambda_1`,
   )
}

@Composable
private fun Field(
   padding: Dp = 1.unit,
   content: @Composable RowScope.() -> Unit,
) {
   Row(
      modifier = Modifier.padding(vertical = padding).fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
      content = content,
   )
}

@Composable
internal fun Controls() {
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_2`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_3`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_4`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_5`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_6`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_7`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_8`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_9`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_10`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_11`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_12`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_13`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_14`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_15`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_16`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_17`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_18`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_19`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_20`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_21`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_23`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_24`)

   val state = remember { mutableStateOf(false) }
   Field {
      val value = state.value
      val action = remember(state) {
         { checked: Boolean -> state.value = checked }
      }
      Checkbox(firstCheckboxStrings[2], value, action)
   }
   Field {
      val value = state.value
      Checkbox(
         secondCheckboxStrings[1],
         value,
         {},
         enabled = false,
      )
   }
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_25`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_26`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_27`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_28`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_29`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_30`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_31`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_32`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_34`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_35`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_41`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_42`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_43`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_44`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_47`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_48`)
   Field(content = `ComposableSingletons$KitchenSinkKt`.`lambda_49`)
}
