/*
 * Requests a channel's metadata with no key filter, using an empty key collection.
 */
package auth.metadata

internal class ChannelMetadataListRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
) : ChannelMetadataKeysBaseRequest(
    isOpenChannel = isOpenChannel,
    channelUrl = channelUrl,
    metaDataKeys = emptyList()
)
