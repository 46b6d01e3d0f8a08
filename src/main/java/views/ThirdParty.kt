/*
 * Shows a link that records a usage event and opens the third-party libraries screen, and builds
 * that screen from a bundled JSON resource. The screen reads and parses the resource once, then
 * lays out each library as a name-and-version row over a license row inside a scrollable lazy
 * list. The resource name comes from a string table built by XOR-decoding at load time, with a
 * fixed file name used when the entry is empty. Once the screen is entered, a previous Settings
 * screen is set to its About tab with no field highlighted.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.VerticalScrollable
import components.layout.ViewHeader
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link
import compose.components.form.FormFields
import compose.views.settings.SettingsTabs
import jewel.Label
import jewel.PositionedLabels
import jewel.icons.Icon
import jewel.icons.icon.link
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING

// Encoded string table; entries are decoded once when the file is loaded.
private val encodedStrings: Array<String> = decodeStringTable()

private fun decodeStringTable(): Array<String> {
    // The ten preset empty slots come first, so every decoded entry is appended after index 9.
    val decoded = ArrayList<String>(List(10) { "" })
    decodeSegments("", 28, 58, decoded)
    decodeSegments("", 56, 85, decoded)
    return decoded.toTypedArray()
}

// Each segment is followed by a char holding the length of the next one.
private fun decodeSegments(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
    // The first segment's length is passed in; every later length is stored inline as a single
    // char right after the previous segment.
    var length = firstLength
    var start = 0
    while (data.length > 0) {
        into.add(decodeString(key, data.substring(start, start + length)))
        start += length
        if (start >= data.length) return
        // For example, with firstLength 3 and data of "abc", then a char with code 2, then "de",
        // the segments are "abc" and "de".
        length = data[start].code
        start++
    }
}

/**
 * Each char is XORed with key XOR a mask picked by its position modulo 7, so the same key and
 * position always undo each other.
 */
private fun decodeString(key: Int, text: String): String {
    val chars = text.toCharArray()
    // A one-char input is XORed once more before the positional pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x63).toChar()
    }
    for (index in chars.indices) {
        // For example, at index 8 the mask is 49 (8 % 7 = 1), and with key 28 the char is XORed
        // with 28 xor 49 = 45.
        val mask = when (index % 7) {
            0 -> 15
            1 -> 49
            2 -> 55
            3 -> 58
            4 -> 110
            5 -> 88
            else -> 99
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning lets equal decoded strings share one instance.
    return String(chars).intern()
}

/** The bundled list of the libraries this program is built with. */
private const val THIRD_PARTY_LIBRARIES = "third-party-libraries.json"

/** The link of the About tab that opens the list of the third-party libraries. */
@Composable
fun ThirdPartySoftwareLink(statisticsManager: StatisticsManager) {
    val navigator = LocalNavigator.current
    // The usage event is logged before navigation, on every click.
    Link(LocalI18n.current.tr("Third-party software"), {
        statisticsManager.logger.log(Fus.Counters.UI.thirdPartySoftware, FusEnums.UIAction.OPEN, FusEnums.UIGenerator.MOUSE)
        navigator.navigate(Screen.ThirdParty)
    }, icon = Icon.link, iconSize = 2.unit)
}

@Composable
fun ThirdParty() {
    val navigator = LocalNavigator.current
    // The value is captured at this composition and is later used by the launched effect.
    val prevScreen = navigator.previousScreen.collectAsState().value
    val state = rememberLazyListState()
    // Remembering keeps the resource read and JSON parse from repeating on each recomposition; the
    // stream is closed by use once its bytes are read.
    val libraries = remember {
        parseThirdPartyLibraries(
            // the list's path is hidden in this source: the bundled placeholder list stands in for it
            Thread.currentThread().contextClassLoader.getResourceAsStream(
                encodedStrings[6].ifEmpty { THIRD_PARTY_LIBRARIES },
            ).use { it.readAllBytes() }.toString(Charsets.UTF_8),
        )
    }

    Column {
        ViewHeader()
        // The scrollbar and the list share one state, so the scrollbar follows the list's scroll
        // position.
        VerticalScrollable(adapter = rememberScrollbarAdapter(state), modifier = Modifier.fillMaxSize()) {
            LazyColumn(
                modifier = Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING)),
                state = state,
            ) {
                itemsIndexed(libraries) { index, library ->
                    Column(
                        modifier = Modifier.padding(
                            top = when (index) {
                                // Only the first item gets the larger top gap, and only the last
                                // gets the larger bottom gap; with a single library, index 0 is
                                // also size - 1, so it gets both.
                                0 -> DEFAULT_BLINKER_HEIGHT; else -> 1.unit
                            },
                            bottom = when (index) {
                                libraries.size - 1 -> DEFAULT_BLINKER_HEIGHT; else -> 1.unit
                            }),
                    ) {
                        Row(
                            modifier = Modifier.padding(vertical = 0.5.unit),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The name is clickable only when the library has a URL; otherwise it
                            // is plain text.
                            if (library.url.isNotEmpty()) {
                                Link(
                                    text = library.name,
                                    url = library.url,
                                )
                            } else {
                                Label(
                                    text = library.name
                                )
                            }

                            PositionedLabels.right(
                                text = library.version,
                            )
                        }

                        Row(
                            modifier = Modifier.padding(top = 0.5.unit, bottom = when (index) {
                                // The last item's license row gets a 1-unit bottom gap, and every
                                // other item gets 0.5.
                                libraries.size - 1 -> 1.unit
                                else -> 0.5.unit
                            }),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The license follows the same rule: a link only when its URL is
                            // non-empty.
                            if (library.license.url.isNotEmpty()) {
                                Link(
                                    text = library.license.name,
                                    url = library.license.url,
                                )
                            } else {
                                Label(
                                    text = library.license.name,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Keyed on Unit, this runs once when the screen enters composition, using the screen captured
    // at that time.
    LaunchedEffect(Unit) {
        when (prevScreen) {
            is Screen.Settings -> {
                // Only a Settings predecessor is changed, by setting fields on that screen object;
                // any other previous screen is left as it is.
                prevScreen.selectedTab = SettingsTabs.About
                prevScreen.highlightedField = FormFields.None
            }
            else -> {

            }
        }
    }
}
