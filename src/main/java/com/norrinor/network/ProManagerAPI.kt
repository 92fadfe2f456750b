package com.norrinor.network

import com.norrinor.core.models.Player
import com.norrinor.core.models.PlayerCareer
import com.norrinor.core.models.Team
import com.norrinor.core.models.TeamCareer
import com.norrinor.network.resultModels.Media
import com.norrinor.network.resultModels.VersionCheckResponse
import com.norrinor.network.resultModels.lists.PlayerList
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable
import rx.Single

/**
 * The league server's organization and app API.
 */
interface ProManagerAPI {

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
}
