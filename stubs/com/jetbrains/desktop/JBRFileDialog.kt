// Stand-in: the file-dialog extension of a vendor's own JDK build, which no library serves. On a stock JDK
// there is none, so get() gives null.
package com.jetbrains.desktop

import java.awt.FileDialog

class JBRFileDialog private constructor() {
    var hints: Int = 0

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun get(dialog: FileDialog): JBRFileDialog? = null
    }
}
