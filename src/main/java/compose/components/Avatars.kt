package compose.components

private object Avatars {

    fun initials(text: String): String {
        val trimmed = text.filter { !it.isHighSurrogate() && !it.isLowSurrogate() }.trim()
        val split = trimmed.split(' ', ',', '`', '\'', '"')
                .filter { it.isNotBlank() }

        val initials = when {
            split.size > 2 -> listOf(split.first(), split.last())
            else -> split
        }.take(2)

        if (initials.size == 1) {
            return generateFromCamelCase(initials.first())
        }

        return initials.map { it.first() }
                .joinToString("")
                .toUpperCase()
    }

    private fun generateFromCamelCase(text: String): String {
        return StringBuilder().also {
            text.forEachIndexed { index, c ->
                if (0 == index || c.isUpperCase()) {
                    it.append(c)
                }
            }
        }.toString().take(2).toUpperCase()
    }

    fun initials(firstName: String, lastName: String): String = listOf(firstName, lastName)
            .joinToString("") { it.first().toString() }

}
