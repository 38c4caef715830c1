// Stand-in for the IDE platform's layouts: a row of visible children at their preferred sizes, centred
// vertically by default, and a column of visible children at the container's full width.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager
import javax.swing.SwingConstants

abstract class LineLayout(protected val gap: Int) : LayoutManager {
  override fun addLayoutComponent(name: String?, comp: Component) {}
  override fun removeLayoutComponent(comp: Component) {}
  override fun minimumLayoutSize(parent: Container) = preferredLayoutSize(parent)

  protected fun visible(parent: Container) = parent.components.filter { it.isVisible }

  /** The size of [sizes] laid one after another along the line, with the gaps and the insets. */
  protected fun lineSize(parent: Container, sizes: List<Dimension>, horizontal: Boolean): Dimension {
    val along = sizes.sumOf { if (horizontal) it.width else it.height } + gap * maxOf(0, sizes.size - 1)
    val across = sizes.maxOfOrNull { if (horizontal) it.height else it.width } ?: 0
    val insets = parent.insets
    return if (horizontal) Dimension(along + insets.left + insets.right, across + insets.top + insets.bottom)
    else Dimension(across + insets.left + insets.right, along + insets.top + insets.bottom)
  }
}

class HorizontalLayout(gap: Int, private val verticalAlignment: Int = SwingConstants.CENTER) : LineLayout(gap) {
  override fun preferredLayoutSize(parent: Container) = lineSize(parent, visible(parent).map { it.preferredSize }, true)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    val height = parent.height - insets.top - insets.bottom
    var x = insets.left
    for (child in visible(parent)) {
      val size = child.preferredSize
      val y = insets.top + if (verticalAlignment == SwingConstants.CENTER) (height - size.height) / 2 else 0
      child.setBounds(x, y, size.width, size.height)
      x += size.width + gap
    }
  }
}

class VerticalLayout(gap: Int) : LineLayout(gap) {
  override fun preferredLayoutSize(parent: Container) = lineSize(parent, visible(parent).map { it.preferredSize }, false)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    var y = insets.top
    for (child in visible(parent)) {
      val height = child.preferredSize.height
      child.setBounds(insets.left, y, parent.width - insets.left - insets.right, height)
      y += height + gap
    }
  }
}
