package com.linkedin.audiencenetwork.core

/**
 * Marks a service of the Lan SDK.
 */
interface Service
