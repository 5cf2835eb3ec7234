package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

/**
 * Data model representing the publisher information
 *
 * @property appPackageName Package name of the publisher's app
 */
@Serializable
data class LanSdkPublisher(
    val appPackageName: String,
) : DataModel {
    companion object {
        const val APP_PACKAGE_NAME_KEY = "appPackageName"
    }
}
