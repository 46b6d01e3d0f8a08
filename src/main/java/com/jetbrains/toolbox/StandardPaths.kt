package com.jetbrains.toolbox

import com.jetbrains.toolbox.demo.dataDir
import java.io.File

/** Folders of this program. */
object StandardPaths {
    /** Where tools are installed unless the settings name another folder: `apps` of the data folder. */
    fun getAppLocalDataLocation(): String = File(dataDir(), "apps").path
}

/** Finds where the shell scripts that start tools are put. */
class OSShellLaunchersPathResolver {
    /** The folder for the scripts unless the settings name another: `scripts` of the data folder. */
    fun resolveShellLinksTargetFolder(): String? = File(dataDir(), "scripts").path
}
