package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.Service

/**
 * A service for retrieving and revoking access tokens for Lan SDK
 */
interface AuthenticationService : Service {
    /**
     * Gets the access token data.
     *
     * @return an [AccessToken] obj that contains the access token data
     */
    fun getAccessToken(): AccessToken

    /**
     * Fetches an access token
     * @return the access token response
     */
    suspend fun fetchAccessToken(): Any?

    /**
     * Revoke an access token
     * @return true if the access token is successfully revoked
     */
    fun revokeAccessToken(): Boolean

    /**
     * Gets the client session UUID
     * @return the client session UUID
     */
    fun getClientSessionUUID(): String
}
