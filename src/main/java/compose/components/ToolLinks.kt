package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.layout.Zebra
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.blog
import jewel.icons.icon.documentation
import jewel.icons.icon.download
import jewel.icons.icon.feedback
import jewel.icons.icon.home
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.slack
import jewel.icons.icon.twitter
import jewel.icons.icon.whatsNew
import jewel.icons.icon.youTube
import navigation.Screen
import navigation.LocalNavigator

@Composable
fun ToolLinks(feedItem: ApplicationManagerModelRemoteFeedItem, customLinks: (@Composable () -> Unit)? = null) {
  val productOverview = feedItem.productOverview
  val statisticsManager = LocalStatisticsManager.current
  ToolLinksList(links = {
    if (productOverview == null || productOverview.additionalLinks.isEmpty()) {
      HomepageLink(name = feedItem.name, url = feedItem.homeUrl, onClick = {
        statisticsManager.logger.logVararg(Fus.Counters.UI.toolOpenWebsite) {
          action = FusEnums.UIAction.OPEN
          generator = FusEnums.UIGenerator.MOUSE
          this.tool = feedItem.applicationType
          this.linkType = ToolOpenWebsiteStrings.actionStrings[1]
        }
      })

    } else {
      productOverview.additionalLinks.forEach { additionalLink ->
        ToolLink(additionalLink, onClick = {
          statisticsManager.logger.logVararg(Fus.Counters.UI.toolOpenWebsite) {
            action = FusEnums.UIAction.OPEN
            generator = FusEnums.UIGenerator.MOUSE
            this.tool = feedItem.applicationType
            this.linkType = additionalLink.type
          }
        })
      }
    }
    customLinks?.invoke()
  })
}

@Composable
fun HomepageLink(name: String, url: String, onClick: () -> Unit = {}) {
  val i18n = LocalI18n.current
  ToolLink(
    ApplicationManagerModelAdditionalLink(
      ToolLinkStrings.values[21],
      i18n.tr(ToolLinkStrings.values[23], name),
      url,
    ),
    onClick = onClick
  )
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  Link(text = i18n.tr(ToolLinkStrings.values[12]),
       onClick = {
         navigator.navigate(Screen.ToolVersions(applicationType, toolName))
       },
       icon = Icon.download,
       iconSize = ICON_SIZE
  )
}

@Composable
fun ToolLink(
  productLink: ApplicationManagerModelAdditionalLink, external: Boolean = true,
  onClick: () -> Unit = {}
) {
  Link(text = productLink.name, url = productLink.link, onClick = onClick,
       icon = iconsByLinkType[productLink.type] ?: Icon.link, iconSize = ICON_SIZE, external = external)
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
  Zebra(rowHeight = LINK_PADDING, modifier = modifier) {
    links()
  }
}

private val LINK_PADDING = 1.5.unit
private val ICON_SIZE = 2.unit


private val iconsByLinkType: Map<String, ImageVector> =
  mapOf(
    ToolLinkStrings.values[7] to Icon.home,
    ToolLinkStrings.values[18] to Icon.documentation,
    ToolLinkStrings.values[28] to Icon.blog,
    ToolLinkStrings.values[26] to Icon.slack,
    ToolLinkStrings.values[0] to Icon.twitter,
    ToolLinkStrings.values[19] to Icon.youTube,
    ToolLinkStrings.values[9] to Icon.feedback,
    ToolLinkStrings.values[14] to Icon.issueTracker,
    ToolLinkStrings.values[25] to Icon.whatsNew,
    ToolLinkStrings.values[27] to Icon.link
  )


private object ToolOpenWebsiteStrings {

  val actionStrings: Array<String> = ArrayList<String>(List(2) { "" }).also {
    addChunks(it, "", 15, 85)
  }.toTypedArray()

  // The encoded block is a run of chunks; every chunk after the first is preceded by its length
  private fun addChunks(out: MutableList<String>, data: String, firstLength: Int, key: Int) {
    var length = firstLength
    var index = -1
    while (data.length > 0) {
      index++
      out.add(decodeString(key, prepareChars(data.substring(index, index + length))))
      index += length
      if (index >= data.length) break
      length = data[index].code
    }
  }

  private fun prepareChars(chunk: String): CharArray = chunk.toCharArray().also {
    if (it.size < 2)
      it[0] = (it[0].code xor 40).toChar()
  }

  private fun decodeString(key: Int, charArray: CharArray): String = charArray.run {
    forEachIndexed { index, c ->
      val mask = when (index % 7) {
        0 -> 6
        1 -> 44
        2 -> 101
        3 -> 46
        4 -> 24
        5 -> 43
        else -> 40
      }
      set(index, (c.code xor (key xor mask)).toChar())
    }
    (String(this) as java.lang.String).intern()
  }
}

private object ToolLinkStrings {

  // Two encoded blocks, each decoded with its own key
  val values: Array<String> = ArrayList<String>(List(29) { "" }).also {
    addChunks(it, "", 7, 62)
    addChunks(it, "", 5, 19)
  }.toTypedArray()

  // The encoded block is a run of chunks; every chunk after the first is preceded by its length
  private fun addChunks(out: MutableList<String>, data: String, firstLength: Int, key: Int) {
    var length = firstLength
    var index = -1
    while (data.length > 0) {
      index++
      out.add(decodeString(key, prepareChars(data.substring(index, index + length))))
      index += length
      if (index >= data.length) break
      length = data[index].code
    }
  }

  private fun prepareChars(chunk: String): CharArray = chunk.toCharArray().also {
    if (it.size < 2)
      it[0] = (it[0].code xor 16).toChar()
  }

  private fun decodeString(key: Int, charArray: CharArray): String = charArray.run {
    forEachIndexed { index, c ->
      val mask = when (index % 7) {
        0 -> 103
        1 -> 109
        2 -> 127
        3 -> 120
        4 -> 29
        5 -> 1
        else -> 16
      }
      set(index, (c.code xor (key xor mask)).toChar())
    }
    (String(this) as java.lang.String).intern()
  }
}
