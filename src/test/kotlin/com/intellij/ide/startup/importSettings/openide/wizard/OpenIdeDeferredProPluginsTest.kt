/*
 * Covers the deferred Pro plugin list kept as a file in the config folder: the save and load round
 * trip, deletion on an empty save, and an app start without Pro leaving the file as it was
 * written.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OpenIdeDeferredProPluginsTest {
  @Test
  fun `the list is saved, read back trimmed and deleted when empty`(@TempDir dir: Path) {
    val file = useConfig(dir).resolve("openide-deferred-pro-plugins.txt")
    OpenIdeDeferredProPlugins.save(listOf(PluginId.getId("a"), PluginId.getId("b")))
    // Each line is padded with spaces and a blank line is added, so load has to trim lines and
    // skip blanks to return just a and b.
    Files.write(file, Files.readAllLines(file).map { " $it " } + "")

    assertEquals(setOf("a", "b"), OpenIdeDeferredProPlugins.load().map { it.idString }.toSet())

    OpenIdeDeferredProPlugins.save(emptyList())
    assertFalse(Files.exists(file))
  }

  @Test
  fun `a start without Pro leaves the list as it is`(@TempDir dir: Path) {
    val file = useConfig(dir).resolve("openide-deferred-pro-plugins.txt")
    Files.write(file, listOf("pro.plugin"))

    OpenIdeDeferredProPluginsInstaller().appStarted()

    assertEquals(listOf("pro.plugin"), Files.readAllLines(file))
  }
}
