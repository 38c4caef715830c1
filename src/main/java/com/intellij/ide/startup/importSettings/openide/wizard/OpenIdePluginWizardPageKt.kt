@file:JvmName("OpenIdePluginWizardPageKt")

package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val LOG = Logger.getInstance(OpenIdePluginWizardPage::class.java)

/**
 * Asks the marketplace which of [notInstalled] it offers and hands the answer to the page. When the
 * marketplace can't be reached, the rows stay as they are.
 */
internal suspend fun loadMarketplaceInfoTask(notInstalled: Set<PluginId>, page: OpenIdePluginWizardPage) {
  val available = try {
    withContext(Dispatchers.IO) { MarketplaceRequests.loadPlugins(notInstalled) }.mapTo(HashSet()) { it.pluginId }
  }
  catch (e: IOException) {
    LOG.info("The marketplace can't be reached, so no plugin row is hidden: $e")
    return
  }
  withContext(Dispatchers.EDT) {
    page.applyMarketplaceInfo(notInstalled, available)
  }
}
