package views

import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig

// Shows the enterprise authentication warning for the given config
class EnterpriseWarningContent(private val actualConfig: TbeMachineConfig) {
    @Composable
    operator fun invoke() {
        EnterpriseAuthenticationWarning(actualConfig)
    }
}
