/*
 * Keeps plugin IDs one per line in a text file under the common data path, so the list survives a
 * restart. Saving an empty collection deletes the file, and a missing file loads as an empty set.
 * I/O errors are logged as warnings, not thrown.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Persists the IDs of the Pro plugins whose installation is deferred to the next start of the IDE.
 * An empty list deletes the file.
 */
internal object OpenIdeDeferredProPlugins {
  private val LOG = Logger.getInstance(OpenIdeDeferredProPlugins::class.java)

  private val file: Path
    get() = PathManager.getCommonDataPath().resolve("openide-deferred-pro-plugins.txt")

  fun save(pluginIds: Collection<PluginId>) {
    try {
      if (pluginIds.isEmpty()) {
        Files.deleteIfExists(file)
      }
      else {
        Files.write(file, pluginIds.map { it.idString })
      }
    }
    catch (e: IOException) {
      LOG.warn("Cannot save the deferred OpenIDE Pro plugins", e)
    }
  }

  fun load(): Set<PluginId> {
    return try {
      if (!Files.exists(file)) return emptySet()
      // Blank lines are skipped and each line is trimmed, and duplicate IDs collapse into one set
      // entry.
      Files.readAllLines(file)
        .filter { it.isNotBlank() }
        .mapTo(mutableSetOf()) { PluginId.getId(it.trim()) }
    }
    catch (e: IOException) {
      LOG.warn("Cannot read the deferred OpenIDE Pro plugins", e)
      emptySet()
    }
  }
}
