package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser

/**
 * On start of a Pro IDE, installs the deferred Pro plugins that are not installed yet
 * and clears the deferred list afterwards.
 */
internal class OpenIdeDeferredProPluginsInstaller : AppLifecycleListener {
  override fun appStarted() {
    // Outside Pro the list is left untouched for a later Pro start.
    if (!OpenIdePluginStates.isPro()) return
    val deferred = OpenIdeDeferredProPlugins.load()
    if (deferred.isEmpty()) return

    val notInstalled = deferred.filterTo(mutableSetOf()) { !PluginManagerCore.isPluginInstalled(it) }
    // Everything is already installed, so only the list needs clearing.
    if (notInstalled.isEmpty()) {
      OpenIdeDeferredProPlugins.save(emptyList())
      return
    }
    ApplicationManager.getApplication().invokeLater {
      // The list is cleared only from the installAndEnable callback, not when installation is
      // scheduled.
      PluginsAdvertiser.installAndEnable(
        /* project = */ null,
        /* pluginIds = */ notInstalled,
      ) { OpenIdeDeferredProPlugins.save(emptyList()) }
    }
  }
}
