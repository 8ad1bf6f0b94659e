// Stand-in for the Sendbird chat SDK's MessageMetaArray (not served by any registry): a key with its list of values.
package com.sendbird.android.message

class MessageMetaArray(val key: String, val value: List<String> = emptyList())
