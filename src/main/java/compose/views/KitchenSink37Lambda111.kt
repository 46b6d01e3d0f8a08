package compose.views

import androidx.compose.runtime.MutableState

class KitchenSink37Lambda111(
    private val selectedIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        KitchenSink37.invokeLambda2(
            selectedIndexState,
            (KitchenSink37.invokeLambda1(selectedIndexState) - 1).coerceAtLeast(0)
        )
    }
}
