package com.lokalise.sdk.utils

/**
 * Value class that represents resource name.
 */
@JvmInline
value class ResourceName(val resName: String)

/**
 * Wraps the string unchanged, with no validation, so empty names are accepted.
 */
fun String.toResName() = ResourceName(this)
