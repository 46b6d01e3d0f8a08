/*
 * Plain values describing the disk space that lies outside the tools' current builds. DiskUsage
 * holds the two cache totals and a list of leftover data folders. Each folder carries its size and
 * newest change time as a DirectoryInfo, plus the tool it belonged to.
 */
package com.jetbrains.toolbox.datamodel

import java.io.File
import java.time.Instant

/**
 * The disk space that tools take beside their current builds: [cacheSizeBytes] of their old builds kept for
 * rollback, [downloadCacheBytes] of the downloaded archives, and the data folders of uninstalled tools.
 */
data class DiskUsage(
    val cacheSizeBytes: Long = 0,
    val downloadCacheBytes: Long = 0,
    val leftoverIDEDirectoryInfo: List<LeftoverIDEDirectoryInfo> = emptyList(),
)

/** The size of the files in a folder and the time the newest of them was changed ([Instant.EPOCH] for none). */
data class DirectoryInfo(val size: Long, val lastModified: Instant)

/** A data folder left by a tool that is no longer installed, with its [info]. */
data class LeftoverIDEDirectoryInfo(val directory: File, val application: Application, val info: DirectoryInfo) {
    /**
     * Application is a data class, so folders are grouped together only when all four of its
     * fields are equal.
     */
    companion object {
        /** The tool that left data folders; they are grouped by it. */
        data class Application(val applicationType: String, val version: String, val displayName: String, val fullName: String)
    }
}
