/*
 * Turns each leftover IDE directory entry into its absolute path, used as the joinToString
 * transform when logging deletions.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlin.jvm.internal.Lambda

@Suppress("EXPECTED_PRIVATE_DECLARATION")
internal object LeftoverPathLambda : Lambda<CharSequence>(1),
  ((LeftoverIDEDirectoryInfo) -> CharSequence) {
  override fun invoke(it: LeftoverIDEDirectoryInfo): CharSequence = it.directory.absolutePath
}
