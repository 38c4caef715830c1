/*
 * Checks that OpenIdePluginStates reads each plugin's state from the plugin folders and
 * disabled_plugins.txt, and that enableAndDisable carries a disable over to enabled dependants.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OpenIdePluginStatesTest {
  private fun state(id: String) = OpenIdePluginStates.get(PluginId.getId(id))

  private fun ids(vararg ids: String) = ids.mapTo(LinkedHashSet(), PluginId::getId)

  @Test
  fun `states come from the plugin folders and the disabled list`(@TempDir dir: Path) {
    val config = useConfig(dir)
    installPlugin(config, "on")
    installPlugin(config, "off")
    disablePlugins(config, "off")

    assertEquals(OpenIdePluginState.ENABLED, state("on"))
    assertEquals(OpenIdePluginState.DISABLED, state("off"))
    assertEquals(OpenIdePluginState.NOT_INSTALLED, state("missing"))
  }

  @Test
  fun `disabling takes the enabled dependants along but keeps the core plugin and drops unknown ids`(@TempDir dir: Path) {
    val config = useConfig(dir)
    installPlugin(config, "com.intellij")
    installPlugin(config, "lib")
    // app needs lib and deep needs app, while optional depends on lib only optionally, so
    // disabling lib takes app and deep along but not optional.
    installPlugin(config, "app", "lib")
    installPlugin(config, "deep", "app")
    installPlugin(config, "optional", "lib?")
    installPlugin(config, "off")
    disablePlugins(config, "off")
    // com.intellij is the core plugin, which may not be disabled, and unknown is not installed, so
    // neither may end up in disabled_plugins.txt.
    val changes = OpenIdePluginChanges(emptyList(), ids("off"), ids("lib", "com.intellij", "unknown"), emptyList())

    assertTrue(OpenIdePluginStates.enableAndDisable(changes))

    for (id in listOf("off", "optional", "com.intellij")) assertEquals(OpenIdePluginState.ENABLED, state(id), id)
    for (id in listOf("lib", "app", "deep")) assertEquals(OpenIdePluginState.DISABLED, state(id), id)
    assertEquals(setOf("lib", "app", "deep"), Files.readAllLines(config.resolve("disabled_plugins.txt")).toSet())
    // Applying the same changes again alters no state, so the call returns false.
    assertFalse(OpenIdePluginStates.enableAndDisable(changes))
  }
}
