/*
 * Callback that stores the chosen index in a shared MutableState, ignoring the generator; Compose
 * readers of that state recompose.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class ComposableSingletonsKitchenSinkKt36Lambda11(
  private val selectedIndexState: MutableState<Int>
) : (Int, UIGenerator) -> Unit {

  override fun invoke(index: Int, generator: UIGenerator) {
    selectedIndexState.value = index
  }
}
