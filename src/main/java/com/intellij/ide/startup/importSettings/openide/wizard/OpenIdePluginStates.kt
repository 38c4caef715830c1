package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.newui.OpenIdeProPlugins
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.PluginId
import java.nio.file.FileVisitResult

/**
 * Installed/enabled state of plugins, read from the live plugin set:
 * installed -> enabled/disabled, absent -> not installed.
 */
internal object OpenIdePluginStates {
  private val LOG = logger<OpenIdePluginStates>()

  fun isPro(): Boolean = PluginManagerCore.getPluginSet().isPluginEnabled(OpenIdeProPlugins.PRO_MODULE_ID)

  fun get(pluginId: PluginId): OpenIdePluginState {
    val pluginSet = PluginManagerCore.getPluginSet()
    return when {
      pluginSet.isPluginEnabled(pluginId) -> OpenIdePluginState.ENABLED
      // Installed but not enabled.
      pluginSet.isPluginInstalled(pluginId) -> OpenIdePluginState.DISABLED
      else -> OpenIdePluginState.NOT_INSTALLED
    }
  }

  /**
   * Enables and disables the given plugins.
   * @return true if any state changed.
   */
  fun enableAndDisable(changes: OpenIdePluginChanges): Boolean {
    var changed = false
    if (changes.toEnable.isNotEmpty()) {
      // The result starts from the enable step alone.
      changed = PluginEnabler.HEADLESS.enableById(changes.toEnable)
    }
    // A plugin whose disabling is not allowed stays enabled; enabled dependants of disabled plugins are disabled too.
    val toDisable = changes.toDisable.filterTo(LinkedHashSet(), ::canDisable).withDependents()
    if (toDisable.isNotEmpty()) {
      // disableById is called before the || so it always runs; the enable result is kept.
      changed = PluginEnabler.HEADLESS.disableById(toDisable) || changed
    }
    return changed
  }

  private fun canDisable(pluginId: PluginId): Boolean {
    // Ids without a descriptor are dropped rather than disabled.
    val descriptor = PluginManagerCore.getPlugin(pluginId) ?: return false
    return PluginManagerCore.isDisableAllowed(descriptor).also {
      if (!it) LOG.info("Plugin $pluginId cannot be disabled, it stays enabled")
    }
  }

  /**
   * Adds the enabled plugins whose non-optional dependencies include any of these plugins.
   */
  private fun Set<PluginId>.withDependents(): Set<PluginId> {
    // Empty input is returned as is, without building the id maps.
    if (isEmpty()) return this
    val pluginIdMap = PluginManagerCore.buildPluginIdMap()
    val contentModuleIdMap = PluginManagerCore.getPluginSet().buildContentModuleIdMap()
    // Keeps the input order; dependents are appended after it.
    val result = LinkedHashSet(this)
    for (descriptor in PluginManagerCore.getPluginSet().enabledPlugins) {
      if (descriptor.pluginId in result) {
        continue
      }
      // The walk stops at the first dependency in the original set, and a stopped walk counts as
      // depending on it. Plugins added during this loop are not matched against.
      val dependsOnDisabled = !PluginManagerCore.processAllNonOptionalDependencies(
        descriptor,
        pluginIdMap,
        contentModuleIdMap,
      ) { dependency ->
        if (dependency.pluginId in this@withDependents) FileVisitResult.TERMINATE else FileVisitResult.CONTINUE
      }
      if (dependsOnDisabled) {
        result.add(descriptor.pluginId)
      }
    }
    return result
  }
}
