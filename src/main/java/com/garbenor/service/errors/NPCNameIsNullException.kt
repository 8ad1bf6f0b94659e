/*
 * Exception with an optional message; @JvmOverloads adds a no-argument Java constructor.
 */
package com.garbenor.service.errors

class NPCNameIsNullException @JvmOverloads constructor(message: String? = null) : Exception(message)
