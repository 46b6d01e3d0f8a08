package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The layout grid: sizes are given in units of 8 dp. */
val Number.unit: Dp
    get() = (toFloat() * 8).dp
