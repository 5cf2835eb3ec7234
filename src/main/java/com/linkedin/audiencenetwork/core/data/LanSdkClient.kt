package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * Data model representing the SDK client
 *
 * @property clientSessionUUID Client Session UUID
 * @property device Device information
 * @property publisher Publisher information
 */
@Serializable
data class LanSdkClient(
    val clientSessionUUID: String,
    val device: LanSdkDevice,
    val publisher: LanSdkPublisher,
) : DataModel {
    companion object {
        const val LAN_SDK_CLIENT_KEY = "lanSdkClient"
        /**
         * The field keys equal the property names, which kotlinx.serialization uses by default, so
         * renaming a property means changing its key too.
         */
        const val CLIENT_SESSION_UUID_KEY = "clientSessionUUID"
        const val DEVICE_KEY = "device"
        const val PUBLISHER_KEY = "publisher"
    }
}
