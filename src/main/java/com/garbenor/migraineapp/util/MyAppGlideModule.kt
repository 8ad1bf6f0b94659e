package com.garbenor.migraineapp.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * All image-loading setup is inherited from AppGlideModule.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
