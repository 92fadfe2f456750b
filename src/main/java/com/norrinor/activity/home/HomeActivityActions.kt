package com.norrinor.activity.home

/**
 * What HomeActivityViewModel asks HomeActivity to do.
 */
enum class HomeActivityActions { SHOW_ORG_CONTENT, SHOW_COMMITTEE_DIALOG, GOTO_SPLASH }
