/*
 * Returns the repository provider's domain from VCS info, or null if either is absent.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.VcsInfo

internal object ClonedSpaceDomain : (VcsInfo?) -> String? {

    override operator fun invoke(vcsInfo: VcsInfo?): String? =
        vcsInfo?.repoProvider?.domain
}
