/*
 * Gives each named icon a 24 by 24 vector filled with one shape, built on first use and kept in a
 * map by name. The getters on the Icon object are what the UI reads. Each passes its own name and
 * a shape, so icons that share a shape still get separate vectors.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// The art of these icons is missing: each is a plain placeholder of one solid shape, tinted where it is shown.

private enum class Shape { Circle, Square, Triangle, Diamond }

/**
 * Keyed by icon name, and entries are never removed. The shape counts only when a name is first
 * built: a later call with the same name and another shape gets the first vector.
 */
private val cache = mutableMapOf<String, ImageVector>()

private fun placeholder(name: String, shape: Shape): ImageVector = cache.getOrPut(name) {
    // 24 dp over a 24 by 24 viewport, so one path unit is one dp.
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            when (shape) {
                Shape.Circle -> {
                    // Starts at the top of a circle of radius 9 centred on (12,12).
                    moveTo(12f, 3f)
                    // An arc whose end equals its start draws nothing, so the end sits 0.01 to the
                    // left. The large-arc flag takes the long way round, leaving an almost full
                    // circle.
                    arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, 11.99f, 3f)
                }
                Shape.Square -> {
                    // A square from (4,4) to (20,20): 16 wide with a 4 margin on each side.
                    moveTo(4f, 4f); lineTo(20f, 4f); lineTo(20f, 20f); lineTo(4f, 20f)
                }
                Shape.Triangle -> {
                    // Apex at (12,3), base along y 20 from x 3 to x 21.
                    moveTo(12f, 3f); lineTo(21f, 20f); lineTo(3f, 20f)
                }
                Shape.Diamond -> {
                    // Points at the middle of each edge, 2 in from it, spanning 20 each way.
                    moveTo(12f, 2f); lineTo(22f, 12f); lineTo(12f, 22f); lineTo(2f, 12f)
                }
            }
            // close() joins the last point back to the first, so each shape lists only its
            // corners.
            close()
        }
    }.build()
}

/**
 * A getter rather than a stored value, so each read goes through the cache lookup instead of
 * rebuilding.
 */
val Icon.copy: ImageVector get() = placeholder("copy", Shape.Square)
val Icon.externalLink: ImageVector get() = placeholder("externalLink", Shape.Triangle)
val Icon.more: ImageVector get() = placeholder("more", Shape.Circle)
val Icon.search: ImageVector get() = placeholder("search", Shape.Circle)
val Icon.contextHelp: ImageVector get() = placeholder("contextHelp", Shape.Circle)
val Icon.documentation: ImageVector get() = placeholder("documentation", Shape.Square)
val Icon.home: ImageVector get() = placeholder("home", Shape.Triangle)
val Icon.slack: ImageVector get() = placeholder("slack", Shape.Diamond)
val Icon.twitter: ImageVector get() = placeholder("twitter", Shape.Diamond)
val Icon.youTube: ImageVector get() = placeholder("youTube", Shape.Triangle)
val Icon.feedback: ImageVector get() = placeholder("feedback", Shape.Circle)
val Icon.issueTracker: ImageVector get() = placeholder("issueTracker", Shape.Square)
val Icon.whatsNew: ImageVector get() = placeholder("whatsNew", Shape.Diamond)
val Icon.link: ImageVector get() = placeholder("link", Shape.Diamond)
val Icon.download: ImageVector get() = placeholder("download", Shape.Triangle)
val Icon.drag: ImageVector get() = placeholder("drag", Shape.Square)
val Icon.expand: ImageVector get() = placeholder("expand", Shape.Triangle)
val Icon.favorite: ImageVector get() = placeholder("favorite", Shape.Diamond)
val Icon.favoriteOutlined: ImageVector get() = placeholder("favoriteOutlined", Shape.Circle)
val Icon.gift: ImageVector get() = placeholder("gift", Shape.Square)
val Icon.settings: ImageVector get() = placeholder("settings", Shape.Circle)
val Icon.alert: ImageVector get() = placeholder("alert", Shape.Triangle)
