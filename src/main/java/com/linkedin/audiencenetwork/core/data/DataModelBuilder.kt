package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Interface for building a data model of the format [T].
 *
 * @param T data model to be built
 */
interface DataModelBuilder<T : DataModel> {
    /**
     * The JSON overloads return a nullable model; the suspend builds return a DataModelResult,
     * which can also carry an errorReason.
     */
    fun build(response: JSONArray?): T?

    fun build(response: JSONObject?): T?

    suspend fun build(): DataModelResult<T>

    suspend fun buildWithRestLiEncoding(): DataModelResult<T>
}
