package com.norrinor.network

import com.norrinor.core.models.IdTitle
import com.norrinor.core.models.Organization
import com.norrinor.core.models.OrganizationInfo
import com.norrinor.core.models.Player
import com.norrinor.core.models.PlayerCareer
import com.norrinor.core.models.SuccessResult
import com.norrinor.core.models.Team
import com.norrinor.core.models.TeamCareer
import com.norrinor.core.models.Tournament
import com.norrinor.network.resultModels.Media
import com.norrinor.network.resultModels.VersionCheckResponse
import com.norrinor.network.resultModels.lists.PlayerList
import com.norrinor.network.resultModels.search.PlayerSearch
import com.norrinor.network.resultModels.search.TeamSearch
import com.norrinor.network.resultModels.search.TournamentSearch
import com.norrinor.ui.tournament.list.TournamentListType
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Completable
import rx.Observable
import rx.Single

/**
 * The league server's organization and app API.
 */
interface ProManagerAPI {

    @GET("organizations/{id}")
    fun getOrganization(@Path("id") id: Int): Single<Organization>

    @GET("favourites/organizations")
    fun getFavouriteOrganizations(): Single<List<Organization>>

    /** What the signed-in user has in the organization. */
    @GET("organizations/{id}/info")
    fun getOrganizationInfo(@Path("id") orgId: Int): Single<OrganizationInfo>

    @GET("organizations/{id}/committees")
    fun getCommittees(@Path("id") orgId: Int): Single<List<IdTitle>>

    /** Makes the committee the signed-in user's one in the organization. */
    @FormUrlEncoded
    @POST("organizations/{id}/committee")
    fun chooseCommittee(@Path("id") orgId: Int, @Field("committee_id") committeeId: Int): Completable

    /** The organization's pages, for the drawer. */
    @GET("organizations/{id}/pages")
    fun getPageList(@Path("id") orgId: Int): Single<List<IdTitle>>

    @GET("app/version/{versionCode}")
    fun checkAppVersion(@Path("versionCode") versionCode: Int): Single<VersionCheckResponse>

    @GET("teams/{teamId}/media")
    fun getTeamMedias(@Path("teamId") teamId: Int, @Query("page") page: Int): Observable<List<Media>>

    @GET("tournaments/{tid}/teams/{teamId}/media")
    fun getTTeamMedia(@Path("tid") tid: Int, @Path("teamId") teamId: Int, @Query("page") page: Int): Observable<List<Media>>

    /** A tournament whose teams are players: the media of that player. */
    @GET("tournaments/{tid}/players/{playerId}/media")
    fun getTournamentTeamIsPlayerMedia(@Path("tid") tid: Int, @Path("playerId") playerId: Int, @Query("page") page: Int): Observable<List<Media>>

    @GET("teams/{teamId}/players")
    fun getTeamPlayers(@Path("teamId") teamId: Int): Observable<List<PlayerList>>

    @GET("tournaments/{tid}/teams/{teamId}/players")
    fun getTournamentTeamPlayers(@Path("tid") tid: Int, @Path("teamId") teamId: Int): Observable<List<PlayerList>>

    @GET("tournaments/{tid}/teams/{teamId}")
    fun getTournamentTeam(@Path("tid") tid: Int, @Path("teamId") teamId: Int): Observable<Team>

    /** The player with the figures of that tournament. */
    @GET("tournaments/{tid}/players/{playerId}")
    fun getTournamentPlayer(@Path("tid") tid: Int, @Path("playerId") playerId: Int): Observable<Player>

    @GET("players/{playerId}/career")
    fun getPlayerCareer(@Path("playerId") playerId: Int): Observable<PlayerCareer>

    /** The career of the player that the user is. */
    @GET("users/{userId}/career")
    fun getUserCareer(@Path("userId") userId: Int): Observable<PlayerCareer>

    @GET("teams/{teamId}/career")
    fun getTeamCareer(@Path("teamId") teamId: Int): Observable<TeamCareer>

    /** The organization's teams, for a user who may manage them. */
    @GET("organizations/{orgId}/admin/teams")
    fun getAdminTeamList(@Path("orgId") orgId: Int): Observable<List<Team>>

    /** The user's player profile (id 0 while the user has none). */
    @GET("users/{userId}/player")
    fun getPlayerProfile(@Path("userId") userId: Int): Observable<Player>

    @FormUrlEncoded
    @PUT("users/{userId}/player")
    fun savePlayerProfile(@Path("userId") userId: Int, @Field("name") name: String, @Field("role") role: String,
                          @Field("jersey_number") jerseyNumber: String): Observable<Player>

    /** What followEntity can follow. */
    enum class FollowEntityType {
        TOURNAMENT
    }

    /** The signed-in user follows the entity. */
    @POST("follow/{type}/{id}")
    fun followEntity(@Path("type") type: FollowEntityType, @Path("id") id: Int): Observable<SuccessResult>

    @POST("follow/team/{id}")
    fun followTeam(@Path("id") teamId: Int): Observable<Void>

    /** The organization's tournaments whose title holds the query, a page at a time. */
    @GET("organizations/{id}/search/tournaments")
    fun searchTournament(@Path("id") organizationId: Int, @Query("q") query: String, @Query("page") page: Int): Observable<List<TournamentSearch>>

    /** The players of the organization's teams whose name holds the query, a page at a time. */
    @GET("organizations/{id}/search/players")
    fun searchPlayer(@Path("id") organizationId: Int, @Query("q") query: String, @Query("page") page: Int): Observable<List<PlayerSearch>>

    /** The organization's teams whose name holds the query, a page at a time. */
    @GET("organizations/{id}/search/teams")
    fun searchTeam(@Path("id") organizationId: Int, @Query("q") query: String, @Query("page") page: Int): Observable<List<TeamSearch>>

    /** A page of the organization's tournaments of that list type (the suggested ones when it is null). */
    @GET("tournaments/list")
    fun getTournamentList(@Query("organization_id") leagueId: Int, @Query("page") page: Int,
                          @Query("type") listType: TournamentListType?): Observable<List<Tournament>>
}
