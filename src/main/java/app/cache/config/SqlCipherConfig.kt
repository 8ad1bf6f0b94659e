/*
 * Sealed base type for the database encryption setting that LocalCacheConfig carries.
 */
package app.cache.config

public sealed class SqlCipherConfig
