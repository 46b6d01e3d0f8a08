/*
 * Builds zip archives of small tools into a folder and starts an HTTP server over that folder,
 * then puts its address into a system property where the program looks up its tool feed. A test
 * adds archives, lets the program install and launch them, and then reads the text files that each
 * tool's launcher script writes. stop must run after each test, because the server and the global
 * property both outlive the instance.
 */
package com.jetbrains.toolbox

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import toolfeed.ToolFeedServer

/**
 * A folder of tool archives served by the feed stand-in, whose address the program takes from `app.toolsFeed`.
 * Each tool's launcher writes the arguments of each launch as a line of `launches.txt` in its data folder, each
 * folder it is given (a project it opens) as a line of `recent-projects.txt` there, as `make-tool.sh`'s tools do,
 * and the VM options it got (its own `-Xmx750m`, then the user's file in `TOOL_VM_OPTIONS`) to `vmoptions.txt`.
 */
class ToolArchives(val dir: File) {
    /**
     * The server starts as soon as the object is built, before any archive exists. The property is
     * JVM-wide, so two live instances would overwrite each other's address.
     */
    private val server = ToolFeedServer(dir).start().also { System.setProperty("app.toolsFeed", it.feedUrl) }

    /**
     * The archive is named from type and build, so add("ide", "1.0", "1.0.1") writes
     * ide-1.0.1.zip, and a second add with the same pair overwrites it. dir is created first, so
     * the first call works on a missing folder.
     */
    fun add(type: String, version: String, build: String, name: String = "Sample $type", licence: String? = null, quality: String = "RELEASE"): File =
        File(dir.apply { mkdirs() }, "$type-$build.zip").also { archive ->
            ZipOutputStream(archive.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("product-info.json"))
                // With no licence the JSON gets no licence key at all, rather than an empty or
                // null value.
                val licenceField = licence?.let { ""","licence":"$it"""" } ?: ""
                zip.write(("""{"applicationType":"$type","name":"$name","version":"$version","build":"$build"$licenceField,""" +
                    """"quality":"$quality","whatsNew":"<p>$name $version</p>","homeUrl":"https://example.com/$type","vmOptions":"bin/tool.vmoptions"}""").toByteArray())
                zip.putNextEntry(ZipEntry("bin/tool.vmoptions"))
                zip.write("-Xmx750m\n".toByteArray())
                zip.putNextEntry(ZipEntry("bin/launcher.sh"))
                // Each launch appends its arguments to launches.txt but overwrites vmoptions.txt.
                // The user's file is appended only when TOOL_VM_OPTIONS is set and non-empty,
                // which is what the :+ expansion does.
                zip.write(("#!/bin/sh\necho \"$@\" >> \"\$TOOL_DATA_DIR/launches.txt\"\n" +
                    "cat \"\$(dirname \"\$0\")/tool.vmoptions\" \${TOOL_VM_OPTIONS:+\"\$TOOL_VM_OPTIONS\"} > \"\$TOOL_DATA_DIR/vmoptions.txt\"\n").toByteArray())
                // Only arguments that are existing directories are recorded, resolved to absolute
                // paths by cd and pwd in a subshell. So each folder argument adds one line to
                // recent-projects.txt, and plain strings add none.
                zip.write("for a in \"$@\"; do if [ -d \"\$a\" ]; then (cd \"\$a\" && pwd) >> \"\$TOOL_DATA_DIR/recent-projects.txt\"; fi; done\n".toByteArray())
            }
        }

    /**
     * Clearing the property keeps a later test from reaching a server that is already stopped.
     */
    fun stop() {
        server.stop()
        System.clearProperty("app.toolsFeed")
    }
}

