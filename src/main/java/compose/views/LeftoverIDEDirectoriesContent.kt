package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n

@Composable
internal fun LeftoverIDEDirectoriesContent(i18n: I18n, confirmDeleteAllState: MutableState<Boolean>) {
    Button(
        i18n.tr("\u0000aN#?gCKW\u0018H\u001d\u00126bug_\u0016"),
        remember(confirmDeleteAllState) {
            {
                Logger.debug(LeftoverDebug.debugMessage)
                confirmDeleteAllState.value = true
            }
        },
        isPrimary = true
    )
}

private object LeftoverDebug {

    val debugMessage = "B\u001b\u0014\u001e\u000b\u0007W\u001a\u0019D\u0005\u001e\u001c\u0010c\u001e\u000b\u0014D\bUH\u0003\u0001H!\u001b\u0003\u0018c@\u0019H\u0005\t\u0001H\tOH\u0010\u0018\u001aJIC\u0011HC\u0001\u0007D\u001aU\u0018C\u0014\u0004\u0003C\u001e\u0017H\u0010\u0010\u0006D\u000eT\u000eH!Hc\u001f\u001e\u001aHI\u0015\u0016\u000e\u0014H\u0001\u0014H\u0007\u000e\u0007\u0010H\u0003\u0018\u0012\u0015\u0011HIKH\u0007\u001a\u0005BH\u0019\u001f\u0005G\u0011\u001bI"
}
