package navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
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

class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = { },
  private val onAfterTabChange: (Tab) -> Unit = { },
  private val onAfterNavigate: (NavigationContext) -> Unit = { },
) : Navigator, CoroutineScope {

  override val coroutineContext = SupervisorJob() + Dispatchers.Main

  private val navigationStack: MutableStateFlow<List<Screen>> =
    MutableStateFlow(listOf(initialScreen ?: Screen.Main))

  override val current: StateFlow<Screen> = navigationStack.map { it.first() }
    .stateIn(this, SharingStarted.Eagerly, initialScreen ?: Screen.Main)

  override val previousScreen: StateFlow<Screen?> = navigationStack.map { it.drop(1).firstOrNull() }
    .stateIn(this, SharingStarted.Eagerly, null)

  private val storage: MutableStateFlow<Storage> = storageManager.storage

  override val mainPageTab: Tab
    get() = _mainPageTab.value

  private val _mainPageTab: MutableState<Tab> = mutableStateOf(storage.value.selectedMainPageTab)


  private fun setMainPageTab(tab: Tab) {
    _mainPageTab.value = tab
  }


  override fun navigate(screen: Screen, force: Boolean, generator: FusEnums.UIGenerator) {
    onBeforeNavigate()

    while (true) {
      val old = navigationStack.value
      val currentScreen = old.first()

      if (currentScreen.id == screen.id) {
        return
      }

      if (!currentScreen.allowNavigation && !force) {
        Logger.debug("${strings[9]}${currentScreen.id}")
        return
      }

      // the new screen goes on top of the stack
      val newStack = listOf(screen) + old

      if (navigationStack.compareAndSet(old, newStack)) {
        onAfterNavigate(NavigationContext(old.first(), screen, generator))
        return
      }
    }
  }

  override fun changeTab(tab: Tab) {
    if (current.value == Screen.Main) {
      onBeforeNavigate()
      setMainPageTab(tab)
      onAfterTabChange(tab)
    }
  }

  override fun back(force: Boolean, generator: FusEnums.UIGenerator) {
    while (true) {
      val old = navigationStack.value

      val currentScreen = old.first()

      if (!currentScreen.allowNavigation && !force) {
        Logger.debug("${strings[1]}${currentScreen.id}")
        return
      }

      val newStack = old.drop(1).takeIf { it.isNotEmpty() } ?: listOf(Screen.Main)


      if (navigationStack.compareAndSet(old, newStack)) {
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

    private fun decodeStrings(): Array<String?> {
      val table = arrayOfNulls<String>(10)
      var count = 0
      var data = ""
      var key = 70
      var chunkLength = 3
      var pos = -1
      var secondPass = false
      while (true) {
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
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 2).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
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
};
