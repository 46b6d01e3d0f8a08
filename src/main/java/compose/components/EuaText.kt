package compose.components

import androidx.compose.runtime.Composable

/** The agreement's text. Its text is absent from this source, so it shows nothing. */
@Composable
fun EuaText() {
}
