/*
 * Pairs an exception with a fixed set of URL error kinds, and the kind's text becomes the
 * exception message.
 */
package com.jetbrains.toolbox

/** The address given for a service instance is not one: [error] says why. */
class InvalidUrlException(val error: UrlError) : Exception(error.text)

enum class UrlError(val text: String) {
    Malformed("This is not a web address"),
    NoInstance("No instance answers at this address"),
}
