// Stand-in for the IDE platform's icon helpers: an icon painted into a square image of the given size.
package com.intellij.util

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object IconUtil {
  @JvmStatic
  fun resizeSquared(icon: Icon, size: Int): Icon {
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    try {
      g.scale(size.toDouble() / icon.iconWidth, size.toDouble() / icon.iconHeight)
      icon.paintIcon(null, g, 0, 0)
    }
    finally {
      g.dispose()
    }
    return ImageIcon(image)
  }
}
