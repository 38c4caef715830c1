// Stand-in for the IDE platform's marketplace address: the system property idea.plugins.host.
package com.intellij.ide.plugins.marketplace.utils

object MarketplaceUrls {
  @JvmStatic
  fun getPluginManagerUrl(): String = System.getProperty("idea.plugins.host").removeSuffix("/")
}
