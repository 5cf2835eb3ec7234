package com.linkedin.audiencenetwork.core.data

/**
 * Data class to expose the result of building a data model
 */
data class DataModelResult<T : DataModel>(
    val dataModel: T? = null,
    val errorReason: String? = null,
)
