package compose.views

import androidx.compose.runtime.MutableState

class KitchenSink37Lambda121(
    private val count: Int,
    private val selectedIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        KitchenSink37.invokeLambda2(
            selectedIndexState,
            (count - 1).coerceAtMost(KitchenSink37.invokeLambda1(selectedIndexState) + 1)
        )
    }
}
