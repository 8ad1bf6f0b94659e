/*
 * One-off main menu effects: start an activity, or finish with a result code.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

import android.content.Intent

sealed interface MainMenuEffect {
  class StartActivityEffect(val intent: Intent) : MainMenuEffect

  class FinishWithResultEffect(val resultCode: Int) : MainMenuEffect
}
