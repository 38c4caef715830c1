/*
 * Describes one selectable wizard entry: its id, a bundle key for its name, the plugins it stands
 * for, an optional required item and selection flags.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.startup.importSettings.ImportSettingsBundle
import com.intellij.openapi.extensions.PluginId
import org.jetbrains.annotations.PropertyKey

class OpenIdeWizardItem(
  val id: String,
  @PropertyKey(resourceBundle = "messages.ImportSettingsBundle") private val nameKey: String,
  pluginIds: Array<String>,
  val requires: OpenIdeWizardItem? = null,
  val selectedByDefault: Boolean = false,
  val disableUnchecked: Boolean = selectedByDefault,
  val requiresPro: Boolean = false,
) {
  /**
   * Each string is turned into a PluginId once, at construction, in array order.
   */
  val pluginIds: List<PluginId> = pluginIds.map { PluginId.getId(it) }
  /**
   * The name is looked up in the bundle on every read rather than cached.
   */
  val name: String get() = ImportSettingsBundle.message(nameKey)
}
