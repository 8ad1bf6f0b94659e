/*
 * Default bounds provider; every call is delegated to BaseLegacyBoundsProvider.
 */
package app.window

internal object BaseBoundsProvider : WindowBoundsProvider by BaseLegacyBoundsProvider
