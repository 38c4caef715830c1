/*
 * Persists, per application and without roaming, the ids of the wizard items the user selected.
 * Callers get the service through getInstance and pass the chosen items to save, which replaces
 * the stored set.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@State(name = "OpenIdePluginWizard", storages = [Storage(value = "openIdePluginWizard.xml", roamingType = RoamingType.DISABLED)])
@Service(Service.Level.APP)
class OpenIdePluginWizardChoices : SimplePersistentStateComponent<OpenIdePluginWizardChoices.ChoicesState>(ChoicesState()) {

  class ChoicesState : BaseState() {
    var selectedItems by stringSet()
  }

  fun save(selectedItems: Collection<OpenIdeWizardItem>) {
    // A linked set keeps the items' order and collapses duplicate ids, so saving the same item
    // twice stores it once; an empty collection stores an empty set.
    state.selectedItems = selectedItems.mapTo(linkedSetOf()) { it.id }
  }

  companion object {
    fun getInstance(): OpenIdePluginWizardChoices = service()
  }
}
