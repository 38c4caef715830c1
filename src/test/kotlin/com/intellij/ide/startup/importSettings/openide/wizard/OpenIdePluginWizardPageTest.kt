/*
 * Exercises the plugin wizard page against a local MarketplaceStandIn: hiding rows whose plugins
 * are not offered, the group and dependency behaviour of the checkboxes, and what Continue and
 * Back do. openPage builds the page on the EDT, pairs catalog items with row checkboxes by
 * position and waits for the marketplace query. onOfferedPage then runs each check on the EDT.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.plugins.marketplace.MarketplaceStandIn
import com.intellij.ide.startup.importSettings.chooser.ui.BaseController
import com.intellij.ide.startup.importSettings.chooser.ui.WizardLifetime
import com.intellij.openapi.application.EDT
import com.intellij.openapi.extensions.PluginId
import com.intellij.util.ui.ThreeStateCheckBox
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.SwingUtilities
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

  /**
   * The plugin ids the page hands on after Continue; null until then.
   */
  private var forwarded: List<String>? = null

  private var wentBack = false

  private lateinit var page: OpenIdePluginWizardPage

  /** The checkbox of each catalog item, by item id. */
  private lateinit var rows: Map<String, JCheckBox>

  /**
   * Every component under root, root first, depth first.
   */
  private fun components(root: Component): List<Component> =
    listOf(root) + ((root as? Container)?.components?.flatMap(::components) ?: emptyList())

  private val groups: List<ThreeStateCheckBox>
    get() = components(page.content).filterIsInstance<ThreeStateCheckBox>()

  private fun button(text: String) = components(page.content).filterIsInstance<JButton>().single { it.text == text }

  /**
   * A row's visibility is that of the checkbox's parent.
   */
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
      // Group boxes are ThreeStateCheckBox and are left out; the remaining plain boxes are taken
      // to follow catalog order, so zipping them with the item ids pairs each item with its row.
      val checkBoxes = components(page.content).filter { it is JCheckBox && it !is ThreeStateCheckBox }
      rows = OpenIdePluginCatalog.items.map { it.id }.zip(checkBoxes.map { it as JCheckBox }).toMap()
    }
    // Joining the scope's children waits for the marketplace query, including its hand-off to the
    // EDT, before any check runs.
    coroutineContext.job.children.toList().joinAll()
  }

  /** Opens the page on a fresh config with the marketplace offering every catalog plugin, then runs [check] on the EDT. */
  private fun onOfferedPage(setUp: (Path) -> Unit = {}, check: () -> Unit) {
    setUp(useConfig(dir.resolve("config")))
    MarketplaceStandIn(marketplace()).use { openPage(it.url) }
    SwingUtilities.invokeAndWait(check)
  }

  @Test
  fun `rows of plugins that the marketplace does not offer are hidden, and kept when it can't be reached`() {
    useConfig(dir.resolve("config"))
    // Two plugins are left out, so the jupyter row is hidden and one of the six groups is gone.
    MarketplaceStandIn(marketplace("ru.sydevex.jupyter", "com.haulmont.webtools")).use { openPage(it.url) }

    assertFalse(visible("jupyter"))
    assertTrue(visible("python") && visible("pylint"))
    assertEquals(listOf("Java", "Python", "Go", "PHP", "C#"), groups.map { it.text })

    // A closed MarketplaceStandIn refuses connections, so the page keeps every row and all six
    // groups.
    val down = MarketplaceStandIn(dir).apply { close() }
    openPage(down.url)

    assertTrue(rows.keys.all(::visible))
    assertEquals(6, groups.size)
  }

  @Test
  fun `clearing Python blocks its dependants with the requirement in the tooltip and restores their choice`() = onOfferedPage {
    val python = rows.getValue("python")
    val dependants = listOf("jupyter", "python-frameworks", "pylint").map(rows::getValue)
    python.doClick()
    // Python is checked first and then jupyter, so jupyter is the only selected dependant when
    // Python is cleared.
    rows.getValue("jupyter").doClick()

    python.doClick()
    for (row in dependants) {
      assertFalse(row.isEnabled || row.isSelected)
      assertTrue(row.toolTipText.contains("Requires Language support"), row.toolTipText)
    }

    python.doClick()
    assertTrue(dependants.all { it.isEnabled && it.toolTipText == null })
    // Checking Python again re-enables the dependants with their earlier choice: jupyter on, the
    // other two off.
    assertEquals(listOf(true, false, false), dependants.map { it.isSelected })
  }

  @Test
  fun `the group checkbox selects and clears its rows and shows DONT_CARE when some are selected`() = onOfferedPage {
    val java = groups.single { it.text == "Java" }
    val javaRows = listOf("java-kotlin", "spring", "mapstruct", "init-spring").map(rows::getValue)

    java.doClick()
    assertTrue(javaRows.all { it.isSelected })
    // One cleared row leaves the group partly selected, and a click from DONT_CARE selects all
    // rows instead of clearing them.
    rows.getValue("spring").doClick()
    assertEquals(ThreeStateCheckBox.State.DONT_CARE, java.state)
    java.doClick()
    assertTrue(javaRows.all { it.isSelected })
    assertEquals(ThreeStateCheckBox.State.SELECTED, java.state)
    java.doClick()
    assertTrue(javaRows.none { it.isSelected })
    assertEquals(ThreeStateCheckBox.State.NOT_SELECTED, java.state)
  }

  @Test
  fun `Continue installs, defers Pro items, saves the choice and enables and disables plugins, and Back goes back`() {
    lateinit var config: Path
    // Git4Idea starts installed but disabled, and the docker plugin starts installed and enabled.
    onOfferedPage({
      config = it
      installPlugin(it, "Git4Idea")
      installPlugin(it, "ru.sydevex.docker")
      disablePlugins(it, "Git4Idea")
    }) {
      rows.getValue("java-kotlin").doClick()
      rows.getValue("go").doClick()
      // docker starts checked, so this click clears it and its enabled plugin gets disabled.
      rows.getValue("docker").doClick()
      button("Continue").doClick()
      assertFalse(wentBack)
      button("Back").doClick()
    }

    // Only plugins to be installed are forwarded; go's plugin is written to the deferred file
    // instead, since its item requires Pro.
    assertEquals(listOf("ru.sydevex.ai-for-openide", "com.intellij.java", "org.jetbrains.kotlin", "ru.sydevex.dbclient"), forwarded)
    assertEquals(listOf("com.haulmont.go"), Files.readAllLines(config.resolve("openide-deferred-pro-plugins.txt")))
    // The saved choice also holds items that were selected without a click, such as git, whose
    // disabled Git4Idea gets enabled.
    assertEquals(setOf("ai-for-openide", "java-kotlin", "go", "db-client", "http-client", "git"),
                 OpenIdePluginWizardChoices.getInstance().state.selectedItems)
    assertEquals(OpenIdePluginState.ENABLED, OpenIdePluginStates.get(PluginId.getId("Git4Idea")))
    assertEquals(OpenIdePluginState.DISABLED, OpenIdePluginStates.get(PluginId.getId("ru.sydevex.docker")))
    assertTrue(wentBack)
  }
}
