/*
 * Exposes one shared MigraineServiceImpl, built lazily on first read.
 */
package com.garbenor.service.migraine

import com.garbenor.service.migraine.impl.MigraineServiceImpl

object MigraineServiceFactory {

  @JvmStatic
  val migraineService: MigraineService by lazy {
    MigraineServiceImpl()
  }

}
