package com.norrinor.core

/**
 * Settings shared by every module, given once to CommonInjector.init.
 */
class CommonConfig(
        val organizationId: Int,
        val versionCode: Int,
        val apiVersion: String,
        val appName: String,
        val endpointRoot: String,
        val whiteLabelName: String,
        val reactionConfigs: Map<String, ReactionConfig>
)

/**
 * One configured reaction: the names of its string and drawable resources, and its colour.
 */
class ReactionConfig(val label: String, val icon: String, val color: String)
