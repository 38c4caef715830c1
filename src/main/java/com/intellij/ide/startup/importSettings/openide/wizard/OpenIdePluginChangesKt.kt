/*
 * Turns a wizard selection into plugin install, enable, disable and deferred lists by asking the
 * state lookup about each plugin id. Items are walked in collection order, and LinkedHashSets keep
 * first-seen order while collapsing ids shared by several items.
 */
@file:JvmName("OpenIdePluginChangesKt")

package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.extensions.PluginId
import java.util.LinkedHashSet

internal fun computePluginChanges(
  items: Collection<OpenIdeWizardItem>,
  selectedItems: Set<OpenIdeWizardItem>,
  isPro: Boolean,
  state: (PluginId) -> OpenIdePluginState,
): OpenIdePluginChanges {
  val toInstall = LinkedHashSet<PluginId>()
  val toEnable = LinkedHashSet<PluginId>()
  val toDisable = LinkedHashSet<PluginId>()
  val deferred = LinkedHashSet<PluginId>()

  for (item in items) {
    if (item in selectedItems) {
      val notInstalled = item.pluginIds.filter { state(it) == OpenIdePluginState.NOT_INSTALLED }
      // Without Pro, a Pro-gated item's missing plugins go to deferred, yet its disabled plugins
      // are still enabled below.
      if (item.requiresPro && !isPro) {
        deferred.addAll(notInstalled)
      }
      else {
        toInstall.addAll(notInstalled)
      }
      item.pluginIds.filterTo(toEnable) { state(it) == OpenIdePluginState.DISABLED }
    }
    else if (item.disableUnchecked) {
      item.pluginIds.filterTo(toDisable) { state(it) == OpenIdePluginState.ENABLED }
    }
  }

  return OpenIdePluginChanges(toInstall.toList(), toEnable, toDisable, deferred.toList())
}
