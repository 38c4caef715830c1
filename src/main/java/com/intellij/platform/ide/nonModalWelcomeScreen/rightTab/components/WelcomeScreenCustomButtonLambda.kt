/*
 * A shared no-op (ButtonState) -> Unit callback; as an object, every caller gets the same
 * instance.
 */
package com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.components

import org.jetbrains.jewel.ui.component.ButtonState

internal object WelcomeScreenCustomButtonLambda : (ButtonState) -> Unit {
  override fun invoke(state: ButtonState) {
    // Intentionally ignores button state changes.
  }
}
