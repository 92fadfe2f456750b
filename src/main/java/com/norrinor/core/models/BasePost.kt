/*
 * Stream posts read from JSON. BasePost's Gson adapter picks the subclass from the "type" field,
 * and each subclass binds "entity" to its own model; Video and Adv are two of those models.
 */
package com.norrinor.core.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * A post of the stream; its [type] says which post class it is and what its entity holds.
 */
@JsonAdapter(BasePost.Deserializer::class)
abstract class BasePost {
    /**
     * Reading this before Gson has filled it throws; the deserializer has already rejected posts
     * whose type is null.
     */
    @SerializedName("type") lateinit var type: PostType
    @SerializedName("date") var date: String = ""

    /** Reads a post as the class its "type" names. */
    class Deserializer : JsonDeserializer<BasePost> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BasePost {
            // A missing or unrecognised "type" comes back as null, which the when below turns into
            // a JsonParseException.
            val type = context.deserialize<PostType>(json.asJsonObject.get("type"), PostType::class.java)
            // The when has no else, so adding a PostType value without a branch here stops the
            // code from compiling.
            return context.deserialize(json, when (type) {
                PostType.NEWS -> NewsPost::class.java
                PostType.MATCH -> MatchPost::class.java
                PostType.ALBUM -> AlbumPost::class.java
                PostType.VIDEO -> VideoPost::class.java
                PostType.ADV -> AdvPost::class.java
                PostType.SUGGESTION -> SuggestionPost::class.java
                null -> throw JsonParseException("Unknown post type")
            })
        }
    }
}

/**
 * NewsPost and MatchPost have the same extra fields: link falls back to empty when absent, and url
 * to null.
 */
class NewsPost : BasePost() {
    @SerializedName("entity") lateinit var entity: News
    @SerializedName("link") var link: String = ""
    @SerializedName("url") var url: String? = null
}

class MatchPost : BasePost() {
    @SerializedName("entity") lateinit var entity: Match
    @SerializedName("link") var link: String = ""
    @SerializedName("url") var url: String? = null
}

class AlbumPost : BasePost() {
    @SerializedName("entity") lateinit var entity: Gallery
}

class VideoPost : BasePost() {
    @SerializedName("entity") lateinit var entity: Video
}

class AdvPost : BasePost() {
    @SerializedName("entity") lateinit var entity: Adv
}

class SuggestionPost : BasePost() {
    @SerializedName("entity") lateinit var entity: Suggestion
}

/**
 * Entity of VideoPost; title and thumbnail may be null, while the other fields are declared
 * non-null.
 */
class Video(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String?,
        @SerializedName("thumbnail") val thumbnail: String?,
        @SerializedName("url") val url: String,
        @SerializedName("reaction_info") val reactionInfo: ReactionInfo
)

/**
 * Entity of AdvPost; only url is declared non-null.
 */
class Adv(
        @SerializedName("title") val title: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("button_text") val buttonText: String?,
        @SerializedName("url") val url: String
)
