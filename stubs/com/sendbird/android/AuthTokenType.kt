// Stand-in for the Sendbird chat SDK's AuthTokenType (not served by any registry): what kind of token an authentication carries.
package com.sendbird.android

enum class AuthTokenType { SESSION_TOKEN, ACCESS_TOKEN }
