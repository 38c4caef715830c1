package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.plugins.marketplace.MarketplaceStandIn
import com.intellij.ide.startup.importSettings.chooser.ui.BaseController
import com.intellij.ide.startup.importSettings.chooser.ui.WizardLifetime
import com.intellij.openapi.application.EDT
import com.intellij.util.ui.ThreeStateCheckBox
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JCheckBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OpenIdePluginWizardPageTest {
  @TempDir
  lateinit var dir: Path

  private var forwarded: List<String>? = null

  private var wentBack = false

  private lateinit var page: OpenIdePluginWizardPage

  /** The checkbox of each catalog item, by item id. */
  private lateinit var rows: Map<String, JCheckBox>

  private fun components(root: Component): List<Component> =
    listOf(root) + ((root as? Container)?.components?.flatMap(::components) ?: emptyList())

  private val groups: List<ThreeStateCheckBox>
    get() = components(page.content).filterIsInstance<ThreeStateCheckBox>()

  private fun visible(id: String) = rows.getValue(id).parent.isVisible

  /** A marketplace folder that offers every catalog plugin but [notOffered]. */
  private fun marketplace(vararg notOffered: String): Path {
    val marketplace = Files.createDirectories(dir.resolve("marketplace"))
    for (id in OpenIdePluginCatalog.items.flatMap { it.pluginIds }.map { it.idString } - notOffered.toSet()) {
      offerPlugin(marketplace, id)
    }
    return marketplace
  }

  /** Opens the page as the launcher does, on the EDT, and waits until it has asked the marketplace. */
  private fun openPage(marketplaceUrl: String) = runBlocking {
    useMarketplace(marketplaceUrl)
    withContext(Dispatchers.EDT) {
      val scope = this@runBlocking
      page = OpenIdePluginWizardPage(BaseController(WizardLifetime(scope)), OpenIdePluginService(scope) {}, { wentBack = true }) {
        forwarded = it
      }
      val checkBoxes = components(page.content).filter { it is JCheckBox && it !is ThreeStateCheckBox }
      rows = OpenIdePluginCatalog.items.map { it.id }.zip(checkBoxes.map { it as JCheckBox }).toMap()
    }
    coroutineContext.job.children.toList().joinAll()
  }

  @Test
  fun `rows of plugins that the marketplace does not offer are hidden, and kept when it can't be reached`() {
    useConfig(dir.resolve("config"))
    MarketplaceStandIn(marketplace("ru.sydevex.jupyter", "com.haulmont.webtools")).use { openPage(it.url) }

    assertFalse(visible("jupyter"))
    assertTrue(visible("python") && visible("pylint"))
    assertEquals(listOf("Java", "Python", "Go", "PHP", "C#"), groups.map { it.text })

    val down = MarketplaceStandIn(dir).apply { close() }
    openPage(down.url)

    assertTrue(rows.keys.all(::visible))
    assertEquals(6, groups.size)
  }
}
