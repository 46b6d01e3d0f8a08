package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n

private var controlFlags: IntArray? = null

// Initialized elsewhere in this file.
private lateinit var stringTable: Array<String>

@Composable
private fun NoToolsMessage() {
  // Reads the shared flag array; the value is not used further here.
  val ints = controlFlags()
  val i18n = LocalI18n.current
  // Bottom padding of defaultTabHeight centres the message in the space above that height rather
  // than the full area.
  Column(
      modifier = Modifier.fillMaxSize().padding(bottom = defaultTabHeight),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // stringTable must be initialized before this composes and hold at least 73 entries; otherwise
    // this throws. The looked-up key is translated through i18n.tr.
    Text(
        text = i18n.tr(stringTable[72]),
        style = MaterialTheme.typography.subtitle1,
    )
  }
}
