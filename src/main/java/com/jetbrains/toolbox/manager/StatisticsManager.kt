package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.fus.Counter
import com.jetbrains.toolbox.fus.FusEvent
import java.io.File
import java.time.Instant

interface StatisticsManager {
    val logger: FusLogger
}

/** Records usage-statistics events. */
interface FusLogger {
    fun log(event: FusEvent, vararg values: Any?)
    fun <T> logVararg(counter: Counter<T>, fill: T.() -> Unit)
}

/** Records every event as a line of `events.log` in the data folder. */
class StatisticsManagerImpl(dataDir: File) : StatisticsManager {
    internal val eventLog = File(dataDir, "events.log")

    override val logger: FusLogger = object : FusLogger {
        override fun log(event: FusEvent, vararg values: Any?) = record(event, values.joinToString())

        override fun <T> logVararg(counter: Counter<T>, fill: T.() -> Unit) =
            record(counter, counter.fields().apply(fill).toString())
    }

    @Synchronized
    private fun record(event: FusEvent, fields: String) {
        eventLog.parentFile.mkdirs()
        eventLog.appendText("${Instant.now()} ${event.name} $fields\n")
    }
}
