// Stand-in for com.sendbird.android.params.InitParams (Sendbird Chat SDK v4, not served here): app id, context, local-caching flag.
package com.sendbird.android.params

import android.content.Context

class InitParams(val appId: String, val context: Context, val useCaching: Boolean)
