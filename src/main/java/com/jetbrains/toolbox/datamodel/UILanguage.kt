/*
 * Lists the languages the window offers, each tied to a Locale. A stored locale is mapped back to
 * one of them by language code alone, ignoring country and script, with English for locales that
 * match none.
 */
package com.jetbrains.toolbox.datamodel

import java.util.Locale

/**
 * A language that the window can be set to, kept as [SelfSettings.ui]'s locale. Texts fall back to the base
 * bundle where a language has no messages of its own; dates and numbers follow the language. [toString] gives
 * its tag, as the statistics record it.
 */
enum class UILanguage(val locale: Locale) {
    English(Locale.ENGLISH),
    French(Locale.FRENCH),
    German(Locale.GERMAN),
    Italian(Locale.ITALIAN),
    Japanese(Locale.JAPANESE),
    Korean(Locale.KOREAN),
    Chinese(Locale.CHINESE);

    /** The language's name in itself. */
    val displayName: String get() = locale.getDisplayLanguage(locale)

    /**
     * Gives en, fr, de, it, ja, ko or zh.
     */
    override fun toString(): String = locale.toLanguageTag()

    /**
     * of compares only the language code, so Locale.CANADA_FRENCH gives French and a Spanish
     * locale gives English.
     */
    companion object {
        /** The language of [locale], or English when there is none for it. */
        fun of(locale: Locale): UILanguage = values().firstOrNull { it.locale.language == locale.language } ?: English
    }
}
