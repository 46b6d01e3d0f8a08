/*
 * Keeps the screen history as an immutable list in a MutableStateFlow, newest first, and exposes
 * the top screen and the one beneath it as eagerly shared StateFlows. navigate pushes and back
 * pops through compare-and-set retry loops. Both refuse to leave a screen whose allowNavigation is
 * false unless forced, and both report each move through onAfterNavigate. The main-page tab lives
 * in Compose state seeded from storage. LocalNavigator hands the navigator to composables, and
 * getBackLabel turns the previous screen into a label.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.tinylog.kotlin.Logger

private val STRING_MASKS = intArrayOf(85, 1, 64, 125, 6, 83, 117)

// The file's strings are kept encoded and decoded when the file is loaded.
private val STRINGS: Array<String> = MutableList(5) { "" }.apply {
    // Each call appends its decoded entries after the placeholders created by MutableList, using
    // its own first-chunk length and key.
    unpackStrings("", 6, 3, this)
    unpackStrings("", 28, 91, this)
}.toTypedArray()

private val NAVIGATOR_MISSING_MESSAGE: String =
    decodeString(75, prepareChars("", 0x7b), intArrayOf(95, 66, 25, 28, 37, 45, 123))

/**
 * Reading this local with no Navigator provided above it fails through error() with the decoded
 * message.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator> =
    compositionLocalOf { error(NAVIGATOR_MISSING_MESSAGE) }

@Composable
fun Navigator.getBackLabel(): String {
    val translator = LocalI18n.current
    val previousScreen = this.previousScreen.value
    // When the previous screen is Main, the label is the translated name of the selected main-page
    // tab. When there is no previous screen at all, a translated fallback is used.
    return if (previousScreen == Screen.Main) {
        translator.tr(mainPageTab.name)
    } else {
        previousScreen?.getTitle() ?: translator.tr(STRINGS[4])
    }
}

// The first entry has a known length; every further entry is preceded by a char holding its length.
private fun unpackStrings(blob: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var position = 0
    // Each pass decodes one chunk and then reads the next chunk's length from the single char that
    // follows it. The loop stops once the position reaches the end.
    while (blob.length > 0) {
        into += decodeString(key, prepareChars(blob.substring(position, position + length), 0x75), STRING_MASKS)
        position += length
        if (position >= blob.length) return
        length = blob[position].code
        position++
    }
}

private fun prepareChars(text: String, singleMask: Int): CharArray {
    val chars = text.toCharArray()
    // Only single-char strings get this extra XOR before the shared pass.
    if (chars.size == 1) chars[0] = (chars[0].code xor singleMask).toChar()
    return chars
}

private fun decodeString(key: Int, chars: CharArray, masks: IntArray): String {
    for (index in chars.indices) {
        // For example, with key 3 and masks[0] = 85, the first char is XORed with 86.
        chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
    }
    return String(chars).intern()
}

class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = { },
  private val onAfterTabChange: (Tab) -> Unit = { },
  private val onAfterNavigate: (NavigationContext) -> Unit = { },
) : Navigator, CoroutineScope {

  // SupervisorJob keeps one failing child from cancelling the others. The two stateIn collectors
  // below run in this scope on the main dispatcher.
  override val coroutineContext = SupervisorJob() + Dispatchers.Main

  // Index 0 is the current screen. The list stays non-empty because back replaces an emptied stack
  // with Main.
  private val navigationStack: MutableStateFlow<List<Screen>> =
    MutableStateFlow(listOf(initialScreen ?: Screen.Main))

  override val current: StateFlow<Screen> = navigationStack.map { it.first() }
    .stateIn(this, SharingStarted.Eagerly, initialScreen ?: Screen.Main)

  // Null while the stack holds a single screen.
  override val previousScreen: StateFlow<Screen?> = navigationStack.map { it.drop(1).firstOrNull() }
    .stateIn(this, SharingStarted.Eagerly, null)

  private val storage: MutableStateFlow<Storage> = storageManager.storage

  override val mainPageTab: Tab
    get() = _mainPageTab.value

  private val _mainPageTab: MutableState<Tab> = mutableStateOf(storage.value.selectedMainPageTab)


  private fun setMainPageTab(tab: Tab) {
    _mainPageTab.value = tab
  }


  // onBeforeNavigate runs on every call, even when the method then returns without changing the
  // stack.
  override fun navigate(screen: Screen, force: Boolean, generator: FusEnums.UIGenerator) {
    onBeforeNavigate()

    while (true) {
      val old = navigationStack.value
      val currentScreen = old.first()

      // Matching by id makes re-navigating to the top screen a no-op: nothing is pushed and no
      // callback fires.
      if (currentScreen.id == screen.id) {
        return
      }

      if (!currentScreen.allowNavigation && !force) {
        Logger.debug("${strings[9]}${currentScreen.id}")
        return
      }

      // the new screen goes on top of the stack
      val newStack = listOf(screen) + old

      // compareAndSet fails if another caller changed the stack after it was read. The loop then
      // rereads and re-checks, so onAfterNavigate fires once per successful push.
      if (navigationStack.compareAndSet(old, newStack)) {
        onAfterNavigate(NavigationContext(old.first(), screen, generator))
        return
      }
    }
  }

  // Tab changes apply only while Main is on top. When they do, onBeforeNavigate, the state update
  // and onAfterTabChange run in that order.
  override fun changeTab(tab: Tab) {
    if (current.value == Screen.Main) {
      onBeforeNavigate()
      setMainPageTab(tab)
      onAfterTabChange(tab)
    }
  }

  // Unlike navigate, back never calls onBeforeNavigate.
  override fun back(force: Boolean, generator: FusEnums.UIGenerator) {
    while (true) {
      val old = navigationStack.value

      val currentScreen = old.first()

      if (!currentScreen.allowNavigation && !force) {
        Logger.debug("${strings[1]}${currentScreen.id}")
        return
      }

      // For example, popping [A, Main] gives [Main]. Popping [Main] gives an empty list, which
      // becomes [Main] again, so back on Main reports a Main-to-Main move.
      val newStack = old.drop(1).takeIf { it.isNotEmpty() } ?: listOf(Screen.Main)


      if (navigationStack.compareAndSet(old, newStack)) {
        // The target is recomputed from old with the same Main fallback, so it matches the new
        // top.
        onAfterNavigate(
          NavigationContext(
            old.first(),
            old.drop(1).firstOrNull() ?: Screen.Main,
            generator
          )
        )
        return
      }
    }
  }

  companion object {
    // Encoded string table: two passes over length-prefixed chunks, each with its own key.
    private val strings: Array<String?> = decodeStrings()

    /**
     * The loop runs only while data is non-empty. Once the first blob is used up, it switches once
     * to a second blob with key 33 and a first chunk length of 16. pos starts at -1 because every
     * iteration pre-increments past a length char.
     */
    private fun decodeStrings(): Array<String?> {
      val table = Array<String?>(10) { "" }
      var count = 0
      var data = ""
      var key = 70
      var chunkLength = 3
      var pos = -1
      var secondPass = false
      while (data.length > 0) {
        pos++
        table[count++] = decode(key, toChars(data.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos < data.length) {
          chunkLength = data[pos].code
        } else if (!secondPass) {
          secondPass = true
          data = ""
          key = 33
          chunkLength = 16
          pos = -1
        } else {
          break
        }
      }
      return table
    }

    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      // Single-char chunks get an extra XOR with 2 before decode.
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 2).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // Uses the same scheme as the top-level decodeString, with the seven masks written inline.
        val mask = when (index % 7) {
          0 -> 98
          1 -> 57
          2 -> 93
          3 -> 122
          4 -> 104
          5 -> 108
          else -> 2
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
