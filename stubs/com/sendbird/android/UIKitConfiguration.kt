// Stand-in for the Sendbird chat SDK's UIKitConfiguration (not served by any registry): the UI settings the application keeps on the server, as JSON.
package com.sendbird.android

class UIKitConfiguration(val json: String)
