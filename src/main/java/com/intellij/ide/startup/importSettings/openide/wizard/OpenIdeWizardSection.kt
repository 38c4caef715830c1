/*
 * Groups wizard items, kept in the order given, under a title resolved from the bundle key on
 * every read.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.startup.importSettings.ImportSettingsBundle
import org.jetbrains.annotations.PropertyKey

class OpenIdeWizardSection(
  @PropertyKey(resourceBundle = "messages.ImportSettingsBundle") private val titleKey: String,
  vararg items: OpenIdeWizardItem,
) {
  val items: List<OpenIdeWizardItem> = items.toList()
  val title: String get() = ImportSettingsBundle.message(titleKey)
}
