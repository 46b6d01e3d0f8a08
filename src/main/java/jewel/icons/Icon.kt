package jewel.icons

/** The receiver of the program's icons, `Icon.name`. */
object Icon
