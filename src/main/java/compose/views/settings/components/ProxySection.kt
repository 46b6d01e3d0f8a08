/*
 * Builds the collapsible proxy part of a Compose settings screen and keeps every control in step
 * with the settings held by the settings manager. ProxySection reads the settings flow as Compose
 * state. Each control writes back through updateSettings, using copies of the settings and proxy
 * objects, and the next recomposition shows the new values. Which panels are visible depends on
 * the enabled flag and on the effective proxy type, which treats a stored DISABLED as SYSTEM. Many
 * labels are looked up in two string arrays built by unpackStrings and unmaskString. The first
 * array is built when the file's class loads, and the second the first time it is read.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.toolbox.OsIntegrationType
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.FormFields
import compose.components.form.formField
import kotlinx.coroutines.Dispatchers

// Texts of the section are stored masked and unmasked when the file class loads.
private val proxySectionStrings: Array<String?> = unpackStrings(
    10,
    arrayOf("", ""),
    intArrayOf(63, 15),
    intArrayOf(5, 19),
    intArrayOf(48, 36, 102, 22, 116, 36, 25),
    0x19
)

// Texts of the section content, unmasked on first use.
private val sectionContentStrings: Array<String?> by lazy {
    // Kotlin's default lazy is synchronized, so this runs once, on the first read of the property
    // from any thread, and later reads get the same array.
    unpackStrings(
        13,
        arrayOf("", ""),
        intArrayOf(32, 20),
        intArrayOf(27, 56),
        intArrayOf(123, 70, 66, 75, 23, 81, 22),
        0x16
    )
}

@Composable
internal fun ProxySection(
    onClick: () -> Unit,
    columnModifier: Modifier = Modifier,
    expanded: Boolean = false
) {
    // All changes made in this section go through this manager, and all values shown come from its
    // settings flow.
    val settingsManager = LocalSettingsManager.current
    // Unconfined: a change typed in a field is in this state before the field recomposes, so the next key lands in the new text
    val settingsState = settingsManager.settings.collectAsState(Dispatchers.Unconfined)
    // Reading the delegated value inside the composable subscribes it, so every settings update
    // recomposes the section with fresh values.
    val settings by settingsState
    // The remember has no key, so this holds the password as it was on first composition and is
    // not refreshed by later settings changes; only the field content that receives it can change
    // it.
    val savedPassword = remember { mutableStateOf(settings.proxy.auth.password) }
    val osIntegrationManager = LocalOsIntegration.current

    // Used both for keys looked up in the unpacked arrays and for literal keys written inline
    // below.
    val i18n = LocalI18n.current

    // User-friendly descriptions for each proxy type
    val proxyTypeDescriptions = mapOf(
        ProxyType.SYSTEM to i18n.tr(proxySectionStrings[2]),
        ProxyType.AUTOMATIC to i18n.tr(proxySectionStrings[3]),
        ProxyType.HTTP to i18n.tr(proxySectionStrings[4]),
        ProxyType.SOCKS to i18n.tr(proxySectionStrings[0])
    )

    // Whether the section is open is decided by the caller through expanded, and a header click is
    // only reported back through onClick.
    CollapsibleSection(
        title = i18n.tr(proxySectionStrings[9]),
        expanded = expanded,
        onHeaderClick = onClick
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = columnModifier
        ) {
            // The toggle's caption changes with the stored flag, taking one of two entries from
            // the lazily built array.
            val proxyEnabledText = if (settings.proxy.enabled) {
                i18n.tr(sectionContentStrings[8])
            } else {
                i18n.tr(sectionContentStrings[7])
            }

            // Falls back to SYSTEM while the stored type is DISABLED
            val defaultProxyType =
                if (settings.proxy.type == ProxyType.DISABLED) ProxyType.SYSTEM else settings.proxy.type

            // Turning the proxy on makes two updates in order: the flag first, then the type. The
            // type written is defaultProxyType as captured in this composition, so a stored
            // DISABLED becomes SYSTEM, while any other stored type is written back unchanged.
            // Turning the proxy off leaves the stored type untouched. The form field tag is
            // attached to the toggle only while the proxy is off.
            BooleanPreference(
                text = proxyEnabledText,
                value = settings.proxy.enabled,
                onChange = { enabled ->
                    settingsManager.updateSettings { it.copy(proxy = it.proxy.copy(enabled = enabled)) }

                    if (enabled) {
                        // Store the effective type when enabling
                        settingsManager.updateSettings {
                            it.copy(
                                proxy = it.proxy.copy(
                                    type = defaultProxyType
                                )
                            )
                        }
                    }
                },
                modifier = if (settings.proxy.enabled) Modifier
                else Modifier.formField(FormFields.Proxy)
            )

            // The type list exists only while the proxy is enabled, and each change of visibility
            // is passed on to ensureVisible.
            FadeInOut(
                visible = settings.proxy.enabled,
                onVisibilityChanged = { ensureVisible(it) }
            ) {
                Column {
                    // selectableGroup marks the rows as one radio group for accessibility, so only
                    // one of them is announced as selected.
                    Column(
                        Modifier.selectableGroup(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Define the proxy types we want to show in the UI
                        val availableProxyTypes = listOf(
                            ProxyType.SYSTEM,
                            ProxyType.AUTOMATIC,
                            ProxyType.HTTP,
                            ProxyType.SOCKS
                        )

                        // Selection is compared against the effective type, so with a stored
                        // DISABLED the SYSTEM row shows as selected even though DISABLED is what
                        // is saved.
                        availableProxyTypes.forEach { type ->
                            val isSelected = defaultProxyType == type
                            // DISABLED has no entry in the description map, so a lookup for it
                            // yields an empty subtitle rather than null.
                            val description = proxyTypeDescriptions[type] ?: ""

                            // The whole row is the click target, with the radio role. Clicking a
                            // row stores that type directly, with no separate confirm step.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(
                                        selected = isSelected,
                                        onClick = {
                                            settingsManager.updateSettings {
                                                it.copy(proxy = it.proxy.copy(type = type))
                                            }
                                        },
                                        role = Role.RadioButton
                                    )
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(
                                    selected = isSelected,
                                    onClick = null // click is handled by Row
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column {
                                    // The title key is built from the enum name, for example HTTP
                                    // gives "proxy.type.http".
                                    Text(text = i18n.tr("proxy.type.${type.name.lowercase()}"))
                                    Text(
                                        text = description,
                                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The three panels below sit on top of one another in one box. Their visibility
            // conditions test different effective types, so at most one shows at a time, and
            // animateContentSize smooths the height change when the type switches.
            Box(Modifier.animateContentSize(defaultTween()), contentAlignment = Alignment.TopStart) {
                FadeInOut(
                    visible = settings.proxy.enabled && defaultProxyType == ProxyType.SYSTEM,
                    onVisibilityChanged = { ensureVisible(it) }
                ) {
                    Column {
                        // Operating systems other than the three named ones fall through to a
                        // generic caption.
                        val sysProxyText = when (osIntegrationManager.type) {
                            OsIntegrationType.MacOs -> "macOS System Proxy"
                            OsIntegrationType.Windows -> "Windows System Proxy"
                            OsIntegrationType.Linux -> "Linux System Proxy"
                            else -> "System Proxy"
                        }

                        Text(
                            text = "\u0031$sysProxyText",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.body2
                        )

                        // The five non-breaking spaces indent the bullet and are not collapsed the
                        // way ordinary leading spaces can be.
                        Text(
                            text = "\u00A0\u00A0\u00A0\u00A0\u00A0* " + i18n.tr("Approved for enterprise networks"),
                            modifier = Modifier.padding(top = 0.dp),
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.body2
                        )

                        Text(
                            text = "\u00A0\u00A0\u00A0\u00A0\u00A0* " + i18n.tr("Automatically inherits all system proxy settings"),
                            modifier = Modifier.padding(top = 0.dp),
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.body2
                        )
                        ProxyLinkContent(i18n, osIntegrationManager)
                    }
                }

                FadeInOut(
                    visible = settings.proxy.enabled && defaultProxyType == ProxyType.AUTOMATIC,
                    onVisibilityChanged = { ensureVisible(it) }
                ) {
                    // The field shows the stored PAC URL and writes every keystroke straight into
                    // settings, so what is displayed is always the value read back from the flow.
                    // enabled is false only while the panel fades out after the proxy is turned
                    // off.
                    OutlinedTextField(
                        modifier = Modifier
                            .formField(FormFields.ProxyPacUrl)
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        enabled = settings.proxy.enabled,
                        value = settings.proxy.configurationUrl,
                        onValueChange = {
                            settingsManager.updateSettings { settings ->
                                settings.copy(proxy = settings.proxy.copy(configurationUrl = it))
                            }
                        },
                        label = { Text(i18n.tr("form.proxy.autoconfig.url")) },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrect = false
                        )
                    )
                }

                FadeInOut(
                    visible = settings.proxy.enabled && (defaultProxyType == ProxyType.HTTP || defaultProxyType == ProxyType.SOCKS),
                    onVisibilityChanged = { ensureVisible(it) }
                ) {
                    // Used for both HTTP and SOCKS, since both take a host address.
                    Column(modifier = Modifier.padding(top = 16.dp)) {
                        // Validate the proxy address as host with optional port
                        val proxyUrlRegex = "^(?!:\\/\\/)([a-zA-Z0-9]+[.\\-_])*([a-zA-Z0-9]+)(:[0-9]{1,5})?\$".toRegex()
                        val isProxyUrlValid = settings.proxy.address.isBlank() || proxyUrlRegex.matchEntire(settings.proxy.address) != null
                        // The error is raised only for text that is present and does not match, so
                        // an empty field shows the format hint rather than an error.
                        val proxyUrlError = settings.proxy.address.isNotBlank() && !isProxyUrlValid

                        OutlinedTextField(
                            modifier = Modifier
                                .formField(FormFields.ProxyUrl)
                                .fillMaxWidth(),
                            enabled = settings.proxy.enabled,
                            value = settings.proxy.address,
                            onValueChange = {
                                settingsManager.updateSettings { settings ->
                                    settings.copy(proxy = settings.proxy.copy(address = it))
                                }
                            },
                            label = { Text(i18n.tr("form.proxy.address.label")) },
                            isError = proxyUrlError,
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrect = false
                            ),
                            trailingIcon = {
                                if (proxyUrlError) {
                                    // The warning icon exists only while the address is in error.
                                    Icon(
                                        painter = painterResource("icons/theme.svg"),
                                        contentDescription = "Invalid proxy format",
                                        tint = Color.Red
                                    )
                                }
                            }
                        )

                        // Exactly one line appears under the field: the red message while the
                        // address is invalid, otherwise the grey format hint.
                        if (proxyUrlError) {
                            Text(
                                text = i18n.tr("proxy.address.required"),
                                color = Color.Red,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 1.dp)
                            )
                        } else {
                            Text(
                                text = i18n.tr("form.proxy.address.format"),
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 1.dp)
                            )
                        }
                    }
                }
            }

            // the user and password of a proxy that the program talks to itself
            FadeInOut(
                visible = settings.proxy.enabled && (defaultProxyType == ProxyType.HTTP || defaultProxyType == ProxyType.SOCKS),
                onVisibilityChanged = { ensureVisible(it) }
            ) {
                // The state object is passed rather than its value, so the field content reads
                // current settings itself. The call returns a function, which is then run with
                // this fade block's receiver.
                ProxySectionFieldContent(i18n, settingsState, settingsManager, savedPassword)(this)
            }

            // Add custom certificate option when proxy is enabled
            var certPathInput by remember { mutableStateOf("") }

            // The certificate block has no visibility callback, unlike the panels above.
            FadeInOut(
                visible = settings.proxy.enabled,
            ) {
                Column {
                    // Certificate section header
                    Text(
                        text = i18n.tr("SSL/TLS Certificate Configuration"),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )

                    // Certificate configuration section
                    FadeInOut(
                        visible = settings.proxy.enabled,
                    ) {
                        // The local input wins once it is non-empty. Otherwise the stored path is
                        // shown. For example, with a stored "/a.pem" and no input, "/a.pem" is
                        // shown; after the user picks "/b.pem", both the local input and settings
                        // hold "/b.pem". certPathInput is remembered outside this fade, so it
                        // survives the block being hidden and shown again.
                        CustomCertificateSection(
                            customCertPath = certPathInput.ifEmpty { settings.proxy.customCertPath },
                            onCertPathChanged = { newPath ->
                                certPathInput = newPath
                                settingsManager.updateSettings { settings ->
                                    settings.copy(
                                        proxy = settings.proxy.copy(
                                            customCertPath = newPath
                                        )
                                    )
                                }
                            },
                            modifier = Modifier.padding(vertical = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

// Splits the packed data into length-prefixed chunks and unmasks each of them.
private fun unpackStrings(
    count: Int,
    packed: Array<String>,
    seeds: IntArray,
    firstLengths: IntArray,
    keys: IntArray,
    shortMask: Int
): Array<String?> {
    // Every slot starts as an empty string, so slots that no chunk reaches keep it. index is
    // shared across segments, so the chunks of a later segment follow those of an earlier one in
    // the result.
    val result = Array<String?>(count) { "" }
    var index = 0
    for (segment in packed.indices) {
        val data = packed[segment]
        var start = 0
        // Only the first chunk of a segment takes its length from firstLengths; each later one
        // takes it from the code of the character just before it. For example, an 8-character
        // segment with first length 3 gives chunk [0,3), then reads a prefix at 3 with code 4,
        // gives chunk [4,8), and stops because start reaches 8.
        var length = firstLengths[segment]
        // A segment with no characters adds no entries.
        while (data.length > 0) {
            result[index++] = unmaskString(data.substring(start, start + length), seeds[segment], keys, shortMask)
            start += length
            // The loop ends as soon as the last chunk consumes the segment, so no prefix is read
            // past the end.
            if (start >= data.length) break
            // Each following chunk is prefixed by its length
            length = data[start].code
            start++
        }
    }
    return result
}

/**
 * Reverses a character-wise XOR mask on one chunk. The key cycles by position and is combined with
 * the segment's seed.
 */
private fun unmaskString(chunk: String, seed: Int, keys: IntArray, shortMask: Int): String {
    val chars = chunk.toCharArray()
    // A one-character chunk gets an extra XOR with shortMask. Because XOR combines freely, that
    // character ends up XORed with shortMask, the seed and keys[0].
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor shortMask).toChar()
    }
    for (i in chars.indices) {
        // With made-up values seed 5 and key 3, the mask is 5 xor 3 = 6, so a code of 100 becomes
        // 98. The key index wraps, so position keys.size reuses keys[0].
        chars[i] = (chars[i].code xor (seed xor keys[i % keys.size])).toChar()
    }
    // intern returns the JVM's pooled instance, so equal results from different chunks share one
    // String object.
    return String(chars).intern()
}
