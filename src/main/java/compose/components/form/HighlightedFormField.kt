/*
 * Pairs a fixed FormFields id with a changeable enabled flag, defaulting to None and true.
 */
package compose.components.form

class HighlightedFormField(
    id: FormFields = FormFields.None,
    enabled: Boolean = true
) {

    val id: FormFields

    var enabled: Boolean

    init {
        this.id = id
        this.enabled = enabled
    }

}
