package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.getUnit

@Composable
private fun CalloutHeaderContent(header: @Composable (RowScope.() -> Unit)) {
    Row(
        modifier = Modifier
            .padding(bottom = getUnit(0.75)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        header()
    }
}
