package com.jetbrains.toolbox.i18n

import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

/** The translator for text outside of composition. */
val i18n: I18n = I18nFactory.getI18n(I18n::class.java, "i18n.Messages", java.util.Locale.ENGLISH)
