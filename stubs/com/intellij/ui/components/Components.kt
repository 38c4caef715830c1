// Stand-in for the IDE platform's Swing components: plain Swing ones.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JScrollPane

open class JBCheckBox(text: String, selected: Boolean) : JCheckBox(text, selected)

open class JBLabel(text: String) : JLabel(text)

open class JBScrollPane(view: Component, vsbPolicy: Int, hsbPolicy: Int) : JScrollPane(view, vsbPolicy, hsbPolicy)
