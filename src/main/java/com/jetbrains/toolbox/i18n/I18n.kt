/*
 * Provides the English translator for the `i18n.Messages` bundle, a formatter that fills named
 * `{name}` placeholders after translating, and a lookup that picks a text's translation for the
 * default locale.
 */
package com.jetbrains.toolbox.i18n

import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

/** The translator for text outside of composition. */
val i18n: I18n = I18nFactory.getI18n(I18n::class.java, "i18n.Messages", java.util.Locale.ENGLISH)

/** Translates [text], then puts each value of [args] in place of its `{name}`. */
fun I18n.tra(text: String, vararg args: Pair<String, Any?>): String =
    args.fold(tr(text)) { result, (name, value) -> result.replace("{$name}", value.toString()) }


/** The translation of this text in [translations] (by language tag, or language) for the default locale; else the text. */
fun String.l10nMaybe(translations: Map<String, String>?): String {
    // The default locale is read on every call, so a locale change takes effect on the next
    // lookup.
    val locale = java.util.Locale.getDefault()
    // The full language tag is tried first, then the bare language. For example, the locale de-AT
    // tries "de-AT", then "de", and otherwise returns the text itself. A null map also returns the
    // text.
    return translations?.get(locale.toLanguageTag()) ?: translations?.get(locale.language) ?: this
}
