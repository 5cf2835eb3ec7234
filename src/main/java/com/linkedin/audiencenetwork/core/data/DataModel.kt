package com.linkedin.audiencenetwork.core.data

/**
 * Marks a data model of the Lan SDK.
 */
interface DataModel
