/*
 * Draws a circular avatar that shows up to two uppercase initials taken from a name, with a
 * background colour from a fixed palette of five. The colour is chosen by hashing the email, or
 * else the url, or else the name, so the same key always gets the same colour.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import jewel.unit

private val AvatarColors = listOf(Color(0xFF4A86C7), Color(0xFF4EA86A), Color(0xFFC75450), Color(0xFF9C6ADE), Color(0xFFD9A343))

/**
 * A round avatar with the initials of the name [initials], in a colour that stays the same for the same [email]
 * (or [url], or name).
 */
@Composable
fun Avatar(initials: String, url: String? = null, size: Dp = 3.unit, email: String? = null) {
    val key = email ?: url ?: initials
    // Math.floorMod keeps the palette index in 0..4 even when hashCode is negative, for example
    // floorMod(-7, 5) = 3.
    Surface(Modifier.size(size), shape = CircleShape, color = AvatarColors[Math.floorMod(key.hashCode(), AvatarColors.size)]) {
        Box(contentAlignment = Alignment.Center) {
            Text(Avatars.initials(initials), color = Color.White, fontSize = (size.value * 0.4f).sp)
        }
    }
}

private object Avatars {

    fun initials(text: String): String {
        // Surrogate halves such as emoji are dropped. A name with no other letters yields no words
        // and gives an empty string.
        val trimmed = text.filter { !it.isHighSurrogate() && !it.isLowSurrogate() }.trim()
        val split = trimmed.split(' ', ',', '`', '\'', '"')
                .filter { it.isNotBlank() }

        val initials = when {
            // With three or more words only the first and last count, so "Ann Marie Lee" gives
            // "AL".
            split.size > 2 -> listOf(split.first(), split.last())
            else -> split
        }.take(2)

        if (initials.size == 1) {
            // A single word such as "JohnSmith" gives "JS" from its first letter plus its
            // capitals, and "alice" gives "A".
            return generateFromCamelCase(initials.first())
        }

        return initials.map { it.first() }
                .joinToString("")
                .uppercase()
    }

    private fun generateFromCamelCase(text: String): String {
        return StringBuilder().also {
            text.forEachIndexed { index, c ->
                if (0 == index || c.isUpperCase()) {
                    it.append(c)
                }
            }
        }.toString().take(2).uppercase()
    }

    fun initials(firstName: String, lastName: String): String = listOf(firstName, lastName)
            .joinToString("") { it.first().toString() }

}
