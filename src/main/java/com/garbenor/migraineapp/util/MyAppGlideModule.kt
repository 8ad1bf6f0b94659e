package com.garbenor.migraineapp.util

import imageloading.BaseImageModule

/**
 * All image-loading setup is inherited from BaseImageModule.
 */
class MyAppGlideModule : BaseImageModule()
