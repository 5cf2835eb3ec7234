package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * Data model representing the device information
 *
 * @property osVersion OS version
 * @property clientType Client type
 * @property osName Operating system
 * @property deviceModel Device model
 */
@Serializable
data class LanSdkDevice(
    val osVersion: String,
    val clientType: String,
    val osName: String,
    val deviceModel: String,
) : DataModel {
    companion object {
        /**
         * Each key equals its property name, the default kotlinx.serialization field name, so
         * renaming a property means changing its key too.
         */
        const val CLIENT_TYPE_KEY = "clientType"
        const val OS_NAME_KEY = "osName"
        const val OS_VERSION_KEY = "osVersion"
        const val DEVICE_MODEL_KEY = "deviceModel"
    }
}
