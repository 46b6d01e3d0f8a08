/*
 * Handles a key chosen from a project's menu. One reserved key marks the project as hidden in the
 * settings. Any other key is looked up among the entry's open items, and if it names an item that
 * is not already the default, that item's application and channel become the project's default.
 * Both changes go through the update extension on kotlinx MutableStateFlow, which retries the
 * lambda until its compare-and-set succeeds, so the lambdas should stay free of side effects.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.update

internal class ProjectMenuOnClick(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : Function1<String, Unit> {

    override operator fun invoke(key: String) {
        when (key) {
            keys[1] -> {
                settingsManager.settings.update {
                    // Settings are keyed by the project's full path, so hiding affects every entry
                    // that shares that path.
                    it.markProjectHidden(key = entry.project.fullPath, hidden = true)
                }
            }

            else -> {
                // Keys that match no open item are ignored. If keys repeat, only the first match
                // counts.
                entry.openItems.find { it.key == key }?.let {
                    // Choosing the item that is already the default writes nothing, so the
                    // settings flow emits no new value.
                    if (it.key != entry.defaultOpenItemKey) {
                        settingsManager.settings.update { settings ->
                            settings.setProjectDefaultOpenItem(
                                key = entry.project.fullPath,
                                idAndChannel = ApplicationIdAndChannel(it.applicationType, it.channelId)
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Two fallback slots keep keys[1] in range when unpacking yields nothing.
         */
        private val keys: Array<String> = unpackStrings("", 4, 0x5C).ifEmpty { Array(2) { "" } }

        // The packed table holds chunks, each followed by a char giving the next chunk's length
        private fun unpackStrings(packed: String, firstLength: Int, key: Int): Array<String> {
            val result = ArrayList<String>()
            var length = firstLength
            var pos = -1
            while (packed.length > 0) {
                pos++
                result += decodeString(key, decodeChars(packed.substring(pos, pos + length)))
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
            }
            return result.toTypedArray()
        }

        private fun decodeChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                // Single-char chunks are XORed once more with this file's constant before the
                // positional pass.
                cs[0] = (cs[0].code xor 0x02).toChar()
            }
            return cs
        }

        private fun decodeString(i: Int, s: CharArray): String {
            for (j in s.indices) {
                val c = s[j]
                val k = i xor when (j % 7) {
                    0 -> 0x60; 1 -> 0x0F; 2 -> 0x24; 3 -> 0x53; 4 -> 0x66; 5 -> 0x31; else -> 0x02
                }
                s[j] = (c.code xor k).toChar()
            }
            return String(s).intern()
        }
    }
}
