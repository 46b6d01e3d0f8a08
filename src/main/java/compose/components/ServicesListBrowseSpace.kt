/*
 * Handles a browse request for one service instance. When the flag is true, it appends a fixed
 * suffix to the instance URL and passes the result to openUrl. Otherwise it makes sure the shared
 * storage marks the instance's domain as showing project lists, then hands the domain to the
 * callback. The suffix is built once per object by the companion helpers.
 */
package compose.components

import androidx.compose.runtime.State

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.StorageManager

internal class ServicesListBrowseSpace(
    private val osIntegrationManager: OSIntegrationManager,
    private val instance: ServiceInstance,
    private val storageManager: StorageManager,
    private val onBrowseSpaceProjectsRequest: (String) -> Unit,
    private val storage: State<Storage>
): (Boolean) -> Unit {

    /**
     * Computed once at construction: decodeChars prepares the array, then decodeString XORs it
     * with seed 87 and interns the result.
     */
    private val messageHttpPrefix: String = decodeString(87, decodeChars(""))


    override fun invoke(browseInIWA: Boolean) {
        if(browseInIWA) {
            osIntegrationManager.openUrl(instance.instanceUrl.plus(messageHttpPrefix))
            return
        }
        val domain = instance.domain
        // Reads the Compose State snapshot; a missing entry or false both lead to the write, and
        // true skips it.
        if(storage.value.displayProjectLists[domain] != true) {
            val atomicValue = storageManager.storage
            var oldValue: Storage
            var newValue: Storage
            // Optimistic update: copy the latest value with this domain set to true, and retry
            // until compareAndSet succeeds, so a concurrent change made between the read and the
            // write is not lost.
            do {
                oldValue = atomicValue.value
                newValue = oldValue.copy(displayProjectLists = oldValue.displayProjectLists + (domain to true))
            } while(!atomicValue.compareAndSet(oldValue, newValue))
        }

        // Reached whether or not the flag was already set, so the callback runs on every
        // non-browser request.
        onBrowseSpaceProjectsRequest(domain)

    }

    private companion object {
        // Decodes an obfuscated string constant
        private fun decodeChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a one-element array is changed, by XOR with 0x57; empty or longer arrays pass
            // through as they are.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x57).toChar()
            }
            return chars
        }

        private fun decodeString(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key repeats every seven positions, for example index 8 gives 8 % 7 = 1 and
                // key 21; each char is then XORed with seed xor key.
                val key = when (index % 7) {
                    0 -> 46
                    1 -> 21
                    2 -> 36
                    3 -> 72
                    4 -> 32
                    5 -> 73
                    else -> 87
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
