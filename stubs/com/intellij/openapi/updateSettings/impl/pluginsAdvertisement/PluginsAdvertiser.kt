// Stand-in for the IDE platform's plugin advertiser: installs and enables through the marketplace stand-in,
// off the EDT, then runs onSuccess.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import kotlin.concurrent.thread

object PluginsAdvertiser {
  @JvmStatic
  fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, onSuccess: () -> Unit) {
    thread {
      MarketplaceRequests.loadPlugins(pluginIds).forEach { MarketplaceRequests.downloadAndInstall(it, null) }
      PluginEnabler.HEADLESS.enableById(pluginIds)
      onSuccess()
    }
  }
}
