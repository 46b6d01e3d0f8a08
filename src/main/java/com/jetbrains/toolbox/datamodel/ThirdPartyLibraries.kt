/*
 * Reads the list of bundled libraries and their licences from JSON with the program's shared
 * mapper. Fields missing from an entry take their empty defaults.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.module.kotlin.readValue
import org.tinylog.kotlin.Logger

/** A library that this program is built with, and its licence. */
data class Library(val name: String = "", val url: String = "", val version: String = "", val license: License = License())

data class License(val name: String = "", val url: String = "")

/** The libraries of [json], a JSON array of [Library]; none when it is no such array. */
fun parseThirdPartyLibraries(json: String): List<Library> = try {
    /**
     * readValue infers List<Library> from the function's return type.
     */
    com.jetbrains.toolbox.json.readValue(json)
} catch (e: Exception) {
    // Any failure is logged by message alone and gives an empty list, so callers always get a
    // list.
    Logger.warn("Can't read the list of third-party libraries: ${e.message}")
    emptyList()
}
