// Stand-in for the IDE platform's onboarding wizard: a page, its pane with a row of buttons, and the controller
// that makes the buttons and holds the wizard's coroutine scope.
package com.intellij.ide.startup.importSettings.chooser.ui

import com.intellij.platform.ide.bootstrap.StartupWizardStage
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope

interface OnboardingPage {
  val stage: StartupWizardStage
  val contentSize: Dimension
  val content: JComponent

  fun confirmExit(parentComponent: Component?): Boolean
}

class WizardPagePane(content: JComponent, buttons: List<JButton>) : JPanel(BorderLayout()) {
  init {
    add(content)
    add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { buttons.forEach(::add) }, BorderLayout.SOUTH)
  }
}

class WizardLifetime(val coroutineScope: CoroutineScope)

open class BaseController(val lifetime: WizardLifetime) {
  fun createButton(text: String, action: () -> Unit) = JButton(text).apply { addActionListener { action() } }

  fun createDefaultButton(text: String, action: () -> Unit) = createButton(text, action).apply {
    addHierarchyListener { rootPane?.defaultButton = this }
  }
}
