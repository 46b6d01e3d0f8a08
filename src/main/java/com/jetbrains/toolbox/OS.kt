/*
 * Detects the host operating system once, by the prefix of the os.name property.
 */
package com.jetbrains.toolbox

/** The operating system this program runs on. */
object OS {
    private val name: String = System.getProperty("os.name")
    val isMac: Boolean = name.startsWith("Mac")
    val isWindows: Boolean = name.startsWith("Windows")
    val isLinux: Boolean = name.startsWith("Linux")
    /**
     * Any name that starts with neither Mac nor Windows reports Linux, even when isLinux is false.
     */
    val kernelName: String = when {
        isMac -> "Darwin"
        isWindows -> "Windows"
        else -> "Linux"
    }
    val nameAndVersion: String = "$name ${System.getProperty("os.version")}"
}
