/*
 * An immutable pair of integers with a shared origin constant.
 */
package com.jetbrains.toolbox

data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}
