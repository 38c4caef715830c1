package com.intellij.ide.plugins.newui

import com.intellij.openapi.extensions.PluginId

object OpenIdeProPlugins {
  /** The Pro module: while a plugin with this id is enabled, the IDE is Pro. */
  @JvmField
  val PRO_MODULE_ID: PluginId = PluginId.getId("ru.sydevex.openide.pro")
}
