/*
 * Checks how computePluginChanges sorts the plugins of the given items into toInstall, toEnable,
 * deferred and toDisable, based on which items are checked and each plugin's state.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdePluginState.DISABLED
import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdePluginState.ENABLED
import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdePluginState.NOT_INSTALLED
import com.intellij.openapi.extensions.PluginId
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OpenIdePluginChangesTest {
  private fun item(id: String, vararg pluginIds: String, disableUnchecked: Boolean = false, requiresPro: Boolean = false) =
    OpenIdeWizardItem(id, "unused", arrayOf(*pluginIds), disableUnchecked = disableUnchecked, requiresPro = requiresPro)

  private fun ids(vararg ids: String) = ids.map(PluginId::getId)

  @Test
  fun `selected items install and enable, a Pro item without Pro defers, unchecked items disable only when asked`() {
    val states = mapOf("a" to NOT_INSTALLED, "b" to DISABLED, "c" to ENABLED, "p" to NOT_INSTALLED, "q" to DISABLED,
                       "d" to ENABLED, "e" to ENABLED, "f" to NOT_INSTALLED)
    val plain = item("plain", "a", "b", "c")
    val shared = item("shared", "f", "a")
    val pro = item("pro", "p", "q", requiresPro = true)
    val unchecked = item("unchecked", "d", "f", disableUnchecked = true)
    val kept = item("kept", "e")

    // With false, as the test name has it, Pro is absent: the Pro item's missing p is deferred,
    // while its disabled q is still enabled.
    val changes = computePluginChanges(listOf(plain, shared, pro, unchecked, kept), setOf(plain, shared, pro), false) {
      states.getValue(it.idString)
    }

    // Missing plugins appear once each, in first-seen order: plain brings a, and shared adds f and
    // repeats a.
    assertEquals(ids("a", "f"), changes.toInstall)
    assertEquals(ids("b", "q").toSet(), changes.toEnable)
    assertEquals(ids("p"), changes.deferred)
    // Only d is disabled: its item is unchecked and asks for disableUnchecked, f is not installed,
    // and kept's e stays enabled.
    assertEquals(ids("d").toSet(), changes.toDisable)
  }
}
