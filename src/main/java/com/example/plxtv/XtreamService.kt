/*
 * Retrofit description of the player API. Every call is a GET on player_api.php with username and
 * password as query parameters, and an action parameter selects the data. Most calls fix the
 * action in the path, getCategories takes it as an argument, and authenticate sends none. Each
 * call returns a Response, so callers check the status themselves.
 */
package com.example.plxtv

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface XtreamService {
    @GET("player_api.php")
    suspend fun authenticate(@Query("username") user: String, @Query("password") pass: String): Response<XtreamAuthResponse>

    @GET("player_api.php")
    suspend fun getCategories(
        @Query("username") user: String, @Query("password") pass: String, @Query("action") action: String
    ): Response<List<XtreamCategory>>

    /**
     * A null categoryId leaves category_id out of the query; the global search, which passes null,
     * gets channels from every category.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") user: String, @Query("password") pass: String, @Query("category_id") categoryId: String? = null
    ): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") user: String, @Query("password") pass: String, @Query("category_id") categoryId: String?
    ): Response<List<VodStream>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") user: String, @Query("password") pass: String, @Query("category_id") categoryId: String?
    ): Response<List<SeriesStream>>

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") user: String, @Query("password") pass: String, @Query("series_id") seriesId: Int
    ): Response<SeriesInfoResponse>

    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") user: String, @Query("password") pass: String, @Query("stream_id") streamId: Int
    ): Response<EpgResponse>

    @GET("player_api.php?action=get_simple_data_table")
    suspend fun getCatchUpTable(
        @Query("username") user: String, @Query("password") pass: String, @Query("stream_id") streamId: Int
    ): Response<CatchUpResponse>
}
