package com.braverix.braverix.v2.logic.api

import com.braverix.braverix.v2.model.api.ApiListResponse
import com.braverix.braverix.v2.model.api.ApiResponse
import com.braverix.braverix.v2.model.api.ChatGroup
import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Chat groups and their messages; the group id goes in the path.
 */
interface ChatService {

    /**
     * Returns only the current user's groups, not every group.
     */
    @GET("message_group/mine")
    fun loadChats(): Single<ApiListResponse<ChatGroup>>

    // Obtener la totalidad de mensajes sobre un chat
    @GET("message/{groupId}/0")
    fun loadChatMessages(@Path("groupId") chatId: String): Single<ApiListResponse<ChatMessage>>

    // Posteo de un mensaje a un chat
    @POST("message/{groupChatId}")
    fun sendMessage(
        @Path("groupChatId") chatId: String,
        @Body content: SendMessageRequest
    ): Single<ApiResponse<ChatMessage>>

    // Creación de un nuevo grupo
    @POST("message_group/")
    fun createChatGroup(@Body request: UsersRequest): Single<ApiResponse<ChatGroup>>

    // Agregar usuarios a un grupo de chat
    @PUT("message_group/{groupId}/add")
    fun addUsersToChatGroup(
        @Path("groupId") groupId: String,
        @Body request: UsersRequest
    ): Single<ApiResponse<ChatGroup>>

    // Eliminar al usuario activo del grupo de chat
    @HTTP(method = "DELETE", path = "message_group/{groupId}", hasBody = true)
    fun leaveGroup(@Path("groupId") groupId: String, @Body request: LeaveGroupRequest = LeaveGroupRequest()): Completable

    /**
     * Same path as leaveGroup, but this call sends no body, while leaveGroup sends leave=true.
     */
    @DELETE("message_group/{groupId}")
    fun deleteGroup(@Path("groupId") groupId: String): Completable

    /**
     * Takes a message id, not a group id, and returns the corrected message.
     */
    @POST("message/{messageId}/correction")
    fun postCorrection(@Path("messageId") messageId: String, @Body request: CorrectionRequest): Single<ApiResponse<ChatMessage>>

}
