package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable

/**
 * Lifetime is held in seconds but issue time in milliseconds, so the two units must not be mixed
 * when building tokens.
 */
@Serializable
data class AccessToken(
    val token: String,
    private val expiresInSeconds: Long,
    private val generatedTimeInMillis: Long,
) : DataModel {
    /**
     * Example: generated at 1000 ms with 3600 s gives 3601000 ms. hasExpired compares with strict
     * less-than, so the token still counts as valid at exactly this instant.
     */
    fun expirationTimeInMillis(): Long = generatedTimeInMillis + expiresInSeconds * 1000L

    /**
     * Check if the access token has expired
     *
     * @param currentTimeInMillis Current system time in milliseconds
     *
     * @return true: if the access token has expired, meaning that the current time is past the token's expiration time
     *         false: otherwise
     */
    fun hasExpired(currentTimeInMillis: Long): Boolean = expirationTimeInMillis() < currentTimeInMillis

    companion object {
        const val ACCESS_TOKEN_CACHE_KEY = "x-li-access-token"
        const val ACCESS_TOKEN_KEY = "token"
        const val ACCESS_TOKEN_EXPIRES_IN_KEY = "expiresInSeconds"
    }
}
