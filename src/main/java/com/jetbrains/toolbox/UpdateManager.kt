/*
 * Checks a JSON self-update feed and replaces the program folder with the contents of a zip
 * archive. Construction launches one check, and update checks again before downloading the archive
 * next to the folder and unpacking it into a `.new` sibling. The folders are then swapped through
 * an `.old` sibling, which is deleted afterwards. status is the single published state:
 * updateAvailable comes from isNewer against the current version, updateRunning is set around the
 * install, and current moves to the new version once it is installed.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.WhatsNew
import java.io.File
import java.net.URL
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/** The state of this program's own update. */
data class UpdateInfo(
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    val version: String = "",
    val build: String = "",
    val current: String = Build.version,
    val whats_new: WhatsNew? = null,
)

interface UpdateManager : CoroutineScope {
    val status: StateFlow<UpdateInfo>

    suspend fun update(flag: Boolean)
}

/** The newest version as the self-update feed gives it; [url] is its zip archive. */
private data class SelfUpdateFeed(
    val version: String = "",
    val build: String = "",
    val url: String = "",
    val whats_new: String? = null,
)

/**
 * Publishes the self-update state and updates the program: [feedUrl] (the `app.updateFeed` property) is the
 * self-update feed, [appDir] (the `app.home` property) the unpacked program folder that an update replaces.
 */
class UpdateManagerImpl(
    private val feedUrl: String? = System.getProperty("app.updateFeed"),
    private val appDir: File? = System.getProperty("app.home")?.let(::File),
) : UpdateManager {
    /**
     * Uses the IO dispatcher because check reads from the network with blocking calls.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * Starts with no update available and with current taken from Build.version.
     */
    override val status = MutableStateFlow(UpdateInfo())

    init {
        // The first check runs in the background as soon as the manager exists, and update runs
        // its own check independently of it.
        launch { check() }
    }

    /** Reads the feed and publishes whether it has a newer version. */
    private suspend fun check(): SelfUpdateFeed? = withContext(Dispatchers.IO) {
        // With no feed configured, nothing is fetched, status stays as it is, and the null return
        // tells update to stop.
        if (feedUrl.isNullOrBlank()) return@withContext null
        try {
            // Fields missing from the feed default to empty strings, and unknown fields are
            // ignored.
            val feed = json.readValue(URL(feedUrl), SelfUpdateFeed::class.java)
            // updateAvailable is compared with the current version in status, which moves after an
            // install, so checking the same feed again then reports no update.
            status.update {
                it.copy(
                    updateAvailable = isNewer(feed.version, it.current),
                    version = feed.version,
                    build = feed.build,
                    whats_new = feed.whats_new?.let(::WhatsNew),
                )
            }
            feed
        } catch (e: Exception) {
            Logger.warn(e, "Can't read the self-update feed")
            null
        }
    }

    /** Checks the feed, and installs its version when it is newer. What [flag] asks for isn't known; it is unused. */
    override suspend fun update(flag: Boolean) {
        // The feed is always read again, so the version installed is the feed's latest, not the
        // one first seen.
        val feed = check() ?: return Logger.info("No self-update feed is configured (app.updateFeed)")
        // Nothing is installed when the feed's version isn't newer than current.
        if (!status.value.updateAvailable) return
        val target = appDir ?: return Logger.warn("The program folder isn't known (app.home): the update isn't installed")
        // updateRunning is set before the download and cleared in finally, whatever the outcome.
        status.update { it.copy(updateRunning = true) }
        try {
            // feed.url is resolved against the feed's address, so a relative `app.zip` is taken
            // from the feed's folder, while an absolute URL is used as it is.
            withContext(Dispatchers.IO) { install(URL(URL(feedUrl), feed.url), target) }
            // Only a completed install moves current. After a failure updateAvailable stays true,
            // so update can be called again.
            status.update { it.copy(updateAvailable = false, current = feed.version) }
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so callers see them only as status staying
            // unchanged.
            Logger.warn(e, "The update failed")
        } finally {
            status.update { it.copy(updateRunning = false) }
        }
    }

    /** Unpacks the archive at [archive] beside [target], then puts it in the place of [target]. */
    private fun install(archive: URL, target: File) {
        // The siblings sit in target's folder, so the final renames stay in one folder. A stale
        // `.new` left by an earlier run is removed first.
        val unpacked = File(target.parentFile, target.name + ".new").apply { deleteRecursively() }
        val zip = File(target.parentFile, target.name + ".zip")
        // Downloads the whole archive before unpacking, overwriting any existing `.zip`.
        archive.openStream().use { Files.copy(it, zip.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        try {
            unpackZip(zip, unpacked)
        } finally {
            // The archive is deleted whether unpacking succeeds or not. An unpacking failure skips
            // replaceFolder, so target stays untouched.
            zip.delete()
        }
        replaceFolder(target, unpacked)
    }
}

/**
 * Unpacks the zip archive [archive] into [target]. Its files keep the Unix modes that the archive holds for them (in
 * the entries' external attributes, which only the archive's central directory has).
 */
@Suppress("UNCHECKED_CAST")
internal fun unpackZip(archive: File, target: File) {
    // The zip file system exposes the entries as paths, and the walk starts at the root, which
    // skip(1) leaves out.
    FileSystems.newFileSystem(archive.toPath()).use { zip ->
        Files.walk(zip.getPath("/")).use { entries ->
            entries.skip(1).forEach { entry ->
                val file = File(target, entry.toString())
                // Rejects an entry that would resolve outside target, such as `../x`. The
                // separator suffix also keeps a sibling like `app2` from passing as `app`.
                require(file.canonicalPath.startsWith(target.canonicalPath + File.separator)) { "Bad entry $entry" }
                // Directories are created even when they are empty.
                if (Files.isDirectory(entry)) file.mkdirs() else {
                    // Files.copy without options fails when the file already exists. When the
                    // zip:permissions attribute is null, the file keeps its default mode.
                    Files.copy(entry, file.apply { parentFile.mkdirs() }.toPath())
                    (Files.getAttribute(entry, "zip:permissions") as Set<PosixFilePermission>?)
                        ?.let { Files.setPosixFilePermissions(file.toPath(), it) }
                }
            }
        }
    }
}

/**
 * Puts [replacement] in the place of [target], which is moved aside first, moved back when [replacement] can't take
 * its place (nothing was unpacked, say), and deleted once it is replaced.
 */
internal fun replaceFolder(target: File, replacement: File) {
    // A `.old` left by an earlier run is cleared first, so that the rename can succeed.
    val old = File(target.parentFile, target.name + ".old").apply { deleteRecursively() }
    // When target doesn't exist yet, nothing is moved aside, and the next rename creates it.
    if (target.exists() && !target.renameTo(old)) error("Can't move $target aside")
    if (!replacement.renameTo(target)) {
        // Puts the previous folder back before raising the error.
        old.renameTo(target)
        error("Can't move $replacement to $target")
    }
    // The old folder is removed only after the swap has succeeded.
    old.deleteRecursively()
}

/** Whether [version] is after [current], comparing their numbers part by part. */
internal fun isNewer(version: String, current: String): Boolean {
    // Non-numeric parts count as 0, so `2.1-SNAPSHOT` reads as 2, 1, 0.
    val a = version.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.', '-').map { it.toIntOrNull() ?: 0 }
    // Missing parts count as 0, so 1.2 against 1.2.0 is equal and gives false. 1.10 against 1.9
    // compares 10 with 9 and gives true.
    for (i in 0 until maxOf(a.size, b.size)) {
        val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return false
}
