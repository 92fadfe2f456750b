package com.norrinor.core.network

/**
 * The league server's API.
 */
interface NorrinorAPI
