/*
 * Provides the shared JSON mapper and a helper that binds a MutableStateFlow to a JSON file. The
 * file is read once on creation and rewritten on every later change by a collector in the caller's
 * scope, so that scope owns persistence.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * Unknown properties are ignored, so files with extra fields still load.
 */
internal val json = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/**
 * A value kept as a JSON file: read from [file] (or [default] when there is none or it can't be read),
 * and written on every change of the returned flow.
 */
internal fun <T : Any> CoroutineScope.persistedFlow(file: File, type: Class<T>, default: T): MutableStateFlow<T> {
    val value = try {
        // Read synchronously on the calling thread, during construction.
        if (file.isFile) json.readValue(file, type) else default
    } catch (e: Exception) {
        Logger.warn(e, "Can't read ${file.name}")
        default
    }
    val flow = MutableStateFlow(value)
    // Unconfined: the file is written in the same call that changes the value.
    launch(Dispatchers.Unconfined) {
        // drop(1) skips the initial value, so creating the flow never rewrites the file.
        flow.drop(1).collect {
            file.parentFile.mkdirs()
            // written aside and moved in place, so that a reader never sees half a file
            val written = File(file.parentFile, file.name + ".new")
            json.writerWithDefaultPrettyPrinter().writeValue(written, it)
            // If the write or the move throws, the exception leaves the collector and ends its
            // coroutine, and later changes are then kept in memory only.
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        }
    }
    return flow
}
