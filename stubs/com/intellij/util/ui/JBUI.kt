// Stand-in for the IDE platform's UI helpers, thin over Swing; the stand-in host does not scale.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.RenderingHints
import java.awt.event.ActionEvent
import javax.swing.ImageIcon
import javax.swing.JCheckBox
import javax.swing.UIManager
import javax.swing.border.EmptyBorder

object JBUI {
  @JvmStatic
  fun scale(value: Int) = value

  object Borders {
    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int) = EmptyBorder(top, left, bottom, right)

    @JvmStatic
    fun empty(vertical: Int, horizontal: Int) = empty(vertical, horizontal, vertical, horizontal)

    @JvmStatic
    fun empty() = empty(0, 0)

    @JvmStatic
    fun emptyTop(offset: Int) = empty(offset, 0, 0, 0)

    @JvmStatic
    fun emptyLeft(offset: Int) = empty(0, offset, 0, 0)

    @JvmStatic
    fun emptyBottom(offset: Int) = empty(0, 0, offset, 0)
  }
}

class JBFont private constructor(font: Font) : Font(font) {
  fun biggerOn(size: Float) = JBFont(deriveFont(size2D + size))

  fun asBold() = JBFont(deriveFont(BOLD))

  companion object {
    @JvmStatic
    fun label() = JBFont(UIManager.getFont("Label.font"))

    @JvmStatic
    fun small() = JBFont(label().deriveFont(label().size2D - 2))

    @JvmStatic
    fun h1() = label().biggerOn(9f).asBold()
  }
}

class JBDimension(width: Int, height: Int) : Dimension(width, height)

class JBImageIcon(image: Image) : ImageIcon(image)

object GraphicsUtil {
  @JvmStatic
  fun setupAAPainting(g: Graphics) {
    (g as Graphics2D).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
  }
}

object UIUtil {
  /**
   * Gives a fixed gray, where the platform returns its theme's context-help colour.
   */
  @JvmStatic
  fun getContextHelpForeground(): Color = Color.GRAY
}

/** A click moves to SELECTED, or from SELECTED to NOT_SELECTED; DONT_CARE is set only through [state]. */
open class ThreeStateCheckBox(text: String) : JCheckBox(text) {
  enum class State { SELECTED, NOT_SELECTED, DONT_CARE }

  /**
   * Nothing here reads this flag, whereas the platform's checkbox lets a click reach DONT_CARE
   * when it is true.
   */
  var isThirdStateEnabled = true

  var state = State.NOT_SELECTED
    set(value) {
      field = value
      isSelected = value != State.NOT_SELECTED
    }

  override fun fireActionPerformed(event: ActionEvent) {
    state = if (state == State.SELECTED) State.NOT_SELECTED else State.SELECTED
    super.fireActionPerformed(event)
  }
}
