/*
 * Appends each usage event as one timestamped line to a log file, and uploads the part of that
 * file not yet sent to a statistics server. Both logger methods reduce their values to one string
 * and pass it to the synchronized record. The upload reads the log under the same monitor, posts
 * the bytes after the stored sent offset, and saves the new offset only after a 2xx answer. The
 * offset is a byte count into the log, so it stays meaningful only while the log only grows.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.fus.Counter
import com.jetbrains.toolbox.fus.FusEvent
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface StatisticsManager {
    val logger: FusLogger
    suspend fun openEventLog()
    suspend fun forcedDumpJBAnalytics()
}

/** Records usage-statistics events. */
interface FusLogger {
    fun log(event: FusEvent, vararg values: Any?)
    fun <T> logVararg(counter: Counter<T>, fill: T.() -> Unit)
}

/**
 * Records every event as a line of `events.log` in the data folder. Sending posts the lines not sent yet to
 * [uploadUrl] (the `app.statisticsServer` property; with none, nothing is sent); `events.sent` keeps how much is sent.
 */
class StatisticsManagerImpl(
    dataDir: File,
    private val uploadUrl: String? = System.getProperty("app.statisticsServer"),
) : StatisticsManager {
    internal val eventLog = File(dataDir, "events.log")
    private val sentLength = File(dataDir, "events.sent")

    override val logger: FusLogger = object : FusLogger {
        // joinToString uses its default ", " separator, so values (a, null, 3) become "a, null,
        // 3".
        override fun log(event: FusEvent, vararg values: Any?) = record(event, values.joinToString())

        // fill runs on the counter's own fields object, and that object's toString becomes the
        // fields part of the line.
        override fun <T> logVararg(counter: Counter<T>, fill: T.() -> Unit) =
            record(counter, counter.fields().apply(fill).toString())
    }

    override suspend fun openEventLog() = withContext(Dispatchers.IO) {
        eventLog.parentFile.mkdirs()
        eventLog.createNewFile()
        OSIntegrationManagerImpl().openPath(eventLog.path)
    }

    /**
     * With no server address the call returns at once: nothing is read, posted or stored.
     */
    override suspend fun forcedDumpJBAnalytics() = withContext(Dispatchers.IO) {
        val url = uploadUrl ?: return@withContext
        // This read locks the same monitor as record, so the snapshot never holds a half-appended
        // line; a missing log counts as empty.
        val recorded = synchronized(this@StatisticsManagerImpl) { if (eventLog.isFile) eventLog.readBytes() else ByteArray(0) }
        // A missing or unparsable offset counts as 0, so the whole log is sent. The offset is
        // clamped to the snapshot, so offset 500 with a 300-byte log gives 300 and an empty body
        // is posted.
        val sent = (sentLength.takeIf { it.isFile }?.readText()?.trim()?.toIntOrNull() ?: 0).coerceAtMost(recorded.size)
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Writes bytes sent until the end of the snapshot; for a 300-byte snapshot and offset 120,
        // that is 180 bytes from position 120.
        connection.outputStream.use { it.write(recorded, sent, recorded.size - sent) }
        // The exception comes before the offset is saved, so a failed upload sends the same bytes
        // again on the next call.
        if (connection.responseCode !in 200..299) throw IOException("The statistics server answered ${connection.responseCode}")
        // The snapshot's size is stored rather than the file's current length, so lines appended
        // during the upload are sent next time.
        sentLength.writeText(recorded.size.toString())
    }

    @Synchronized
    private fun record(event: FusEvent, fields: String) {
        eventLog.parentFile.mkdirs()
        // The instant prints in ISO-8601 UTC form, followed by the event name and the fields, all
        // separated by single spaces.
        eventLog.appendText("${Instant.now()} ${event.name} $fields\n")
    }
}
