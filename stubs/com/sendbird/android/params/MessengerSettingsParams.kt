// Stand-in for the Sendbird chat SDK's MessengerSettingsParams (not served by any registry): which AI agent messenger settings to fetch.
package com.sendbird.android.params

class MessengerSettingsParams
