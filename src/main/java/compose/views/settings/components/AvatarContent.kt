/*
 * Shows the avatar from the stored name and email, passing the full name unchanged as the initials
 * argument.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.Avatar

internal class AvatarContent(
    val fullName: String,
    val email: String,
) : @Composable () -> Unit {

    @Composable  override fun invoke() {
        Avatar(
            initials = fullName,
            email = email,
        )
    }

}
