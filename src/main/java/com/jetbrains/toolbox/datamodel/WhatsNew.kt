package com.jetbrains.toolbox.datamodel

/** What a version brings, as HTML. */
data class WhatsNew(val html: String)
