package com.garbenor.migraineapp.util

import com.bumptech.glide.module.AppGlideModule

/**
 * All image-loading setup is inherited from AppGlideModule.
 */
class MyAppGlideModule : AppGlideModule()
