/*
 * Gson reads a JSON object's news array into this list.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

class TournamentNewsResponse(@SerializedName("news") val news: List<News>)
