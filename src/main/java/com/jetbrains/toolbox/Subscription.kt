/*
 * A minimal listener registry: subscribe returns a handle whose dispose removes the listener, and
 * fire calls the listeners in the order they subscribed.
 */
package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList

/** A registration for signals of type [T]; [dispose] ends it. */
fun interface Subscription<T> {
    fun dispose()
}

/** A source of signals that hands each fired value to every current subscriber. */
class Signal<T> {
    /**
     * Copy-on-write lets listeners subscribe or dispose during fire, because the iteration runs
     * over a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(listener: (T) -> Unit): Subscription<T> {
        listeners += listener
        return Subscription { listeners -= listener }
    }

    /**
     * A listener that throws stops the remaining listeners from being called.
     */
    fun fire(value: T) = listeners.forEach { it(value) }
}
