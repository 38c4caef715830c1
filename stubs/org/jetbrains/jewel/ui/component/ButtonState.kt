// Stand-in for Jewel's button state, whose published package is built from the host platform's source tree.
package org.jetbrains.jewel.ui.component

@JvmInline value class ButtonState(val state: ULong)
