/*
 * Main menu display state; defaults are an empty name and an empty remote photo URL.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

data class MainMenuUiModel(
  val displayName: String = "",
  val profilePhotoState: ProfilePhotoState = ProfilePhotoState.ProfilePhotoWithUrl.ProfilePhotoRemoteUrl(
    ""
  )
)
