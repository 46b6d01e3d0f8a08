/*
 * Derives the program's version facts once, from a system property, on first use.
 */
package com.jetbrains.toolbox

/** Facts about this build of the program; the version comes from the `app.version` property. */
object Build {
    val version: String = System.getProperty("app.version") ?: "1.0"
    /**
     * A version such as 2.1-SNAPSHOT gives true, and the default 1.0 gives false.
     */
    val isSNAPSHOT: Boolean = version.endsWith("SNAPSHOT")
    val applicationFullNameVersion: String = "Tool manager $version"
}
