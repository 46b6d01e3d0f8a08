/*
 * Runs two garbage collections one second apart, as one suspending call on an instance.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.delay

class CollectGarbage {

    // Runs a garbage collection, waits one second and runs another one.
    suspend operator fun invoke() {
        System.gc()
        delay(1000L)
        System.gc()
    }

}
