/*
 * Keeps JNA callbacks strongly referenced until drop; hold returns its argument for inline use.
 */
package unnamed

import com.sun.jna.Callback

object NativeCallbackHolder {

    private val nativeCallbacks: MutableList<Callback> = mutableListOf()

    fun <T : Callback> hold(callback: T): T {

        nativeCallbacks.add(callback)
        return callback
    }

    /**
     * Removes one occurrence, so a callback held twice needs two drops.
     */
    fun drop(callback: Callback) = nativeCallbacks.remove(callback)
}
