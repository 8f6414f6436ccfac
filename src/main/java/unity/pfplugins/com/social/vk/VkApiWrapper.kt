/*
 * Exposes VK SDK operations as static methods for Unity's Java bridge. Each call converts string
 * or int arguments into SDK types, runs the request with VK.execute, and reports back by sending
 * the Unity object "VkSdkListener" a message whose method name starts with OnSuccess_ or OnError_.
 * Login instead goes through VkActivity, with the chosen scopes carried in an intent extra.
 * Token-expiry messages arrive only while the one shared handler is registered, between
 * addTokenExpiredHandler and removeTokenExpiredHandler.
 */
package unity.pfplugins.com.social.vk

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.safedk.android.utils.Logger
import com.unity3d.player.UnityPlayer
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.VKTokenExpiredHandler
import com.vk.api.sdk.auth.VKScope
import com.vk.dto.common.id.UserId
import com.vk.sdk.api.apps.AppsService
import com.vk.sdk.api.apps.dto.AppsGetFriendsListExtendedResponseDto
import com.vk.sdk.api.apps.dto.AppsGetFriendsListExtendedTypeDto
import com.vk.sdk.api.apps.dto.AppsSendRequestTypeDto
import com.vk.sdk.api.base.dto.BaseBoolIntDto
import com.vk.sdk.api.base.dto.BaseOkResponseDto
import com.vk.sdk.api.groups.GroupsService
import com.vk.sdk.api.users.UsersService
import com.vk.sdk.api.users.dto.UsersFieldsDto
import com.vk.sdk.api.users.dto.UsersUserFullDto
import com.vk.sdk.api.wall.WallService
import com.vk.sdk.api.wall.dto.WallPostResponseDto

object VkApiWrapper {
    /**
     * A single shared instance lets removeTokenExpiredHandler detach exactly the object that
     * addTokenExpiredHandler attached.
     */
    private val tokenTracker = object : VKTokenExpiredHandler {
        override fun onTokenExpired() {
            // The expiry message carries an empty payload, since the method name alone signals the
            // event.
            UnityPlayer.UnitySendMessage("VkSdkListener", "OnExpired_AccessToken", "")
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = VK.isLoggedIn()

    @JvmStatic
    fun initialize(context: Context) = VK.initialize(context)

    @JvmStatic
    fun addTokenExpiredHandler() = VK.addTokenExpiredHandler(tokenTracker)

    @JvmStatic
    fun removeTokenExpiredHandler() = VK.removeTokenExpiredHandler(tokenTracker)

    @JvmStatic
    fun login(context: Context, scopes: IntArray) {
        val scopesArray = arrayListOf<VKScope>()
        for (scope in scopes) {
            // Each int is an ordinal into VKScope.values(), so 0 selects the first declared
            // constant. A value outside that range throws ArrayIndexOutOfBoundsException before
            // the activity starts.
            scopesArray.add(VKScope.values()[scope])
        }
        Intent(context, VkActivity::class.java).also {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is needed when the context is not an Activity, for example the application
            // context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // ArrayList is Serializable, which matches the cast VkActivity applies when it reads
            // this extra.
            it.putExtra("VK_SCOPES", scopesArray)
            startActivity(context, it)
        }
    }

    @JvmStatic
    fun logout() = VK.logout()

    @JvmStatic
    fun wallPost(ownerId: String, message: String, urlLink: String, photoLink: String) {
        // toLong throws NumberFormatException on non-numeric text; "123" becomes UserId(123).
        val userId = UserId(ownerId.toLong())
        // Both links are always sent as attachments in this order, even when one of them is empty.
        val attachments = arrayListOf(urlLink, photoLink)
        VK.execute(
            WallService().wallPost(
                ownerId = userId,
                message = message,
                attachments = attachments
            ),
            object : VKApiCallback<WallPostResponseDto> {
                override fun success(result: WallPostResponseDto) {
                    // The id of the new post is returned to Unity as text.
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_WallPost", result.postId.toString())
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_WallPost", error.message)
                }
            }
        )
    }

    @JvmStatic
    fun appsSendRequest(userId: String, text: String, type: String, name: String) {
        val userIdUserId = UserId(userId.toLong())
        // The type string must match an AppsSendRequestTypeDto constant name exactly, or valueOf
        // throws IllegalArgumentException before any request is made.
        VK.execute(
            AppsService().appsSendRequest(
                userId = userIdUserId,
                text = text,
                type = AppsSendRequestTypeDto.valueOf(type),
                name = name
            ),
            object : VKApiCallback<Int> {
                override fun success(result: Int) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_AppsSendRequest", result.toString())
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_AppsSendRequest", error.message)
                }
            }
        )
    }

    @JvmStatic
    fun appsGetFriendsListExtended(count: Int, offset: Int, type: String, fields: Array<String>) {
        // valueOf throws IllegalArgumentException on an unknown name, so a bad type fails
        // synchronously and no OnError_ message is sent.
        val typeDto = AppsGetFriendsListExtendedTypeDto.valueOf(type)
        val usersFieldsDto = arrayListOf<UsersFieldsDto>()
        // Each field name must exactly match a UsersFieldsDto constant. Duplicates are kept, and
        // an empty array sends an empty field list.
        fields.forEach {
            usersFieldsDto.add(UsersFieldsDto.valueOf(it))
        }
        VK.execute(
            AppsService().appsGetFriendsListExtended(
                count = count,
                offset = offset,
                type = typeDto,
                fields = usersFieldsDto
            ),
            object : VKApiCallback<AppsGetFriendsListExtendedResponseDto> {
                override fun success(result: AppsGetFriendsListExtendedResponseDto) {
                    // Gson serializes the whole response object, so Unity receives it as a JSON
                    // string.
                    UnityPlayer.UnitySendMessage(
                        "VkSdkListener", "OnSuccess_GetFriendsListExtended",
                        Gson().toJson(result)
                    )
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_GetFriendsListExtended", error.message)
                }
            }
        )
    }

    @JvmStatic
    fun usersGet(fields: Array<String>) {
        val usersFieldsDto = arrayListOf<UsersFieldsDto>()
        fields.forEach {
            usersFieldsDto.add(UsersFieldsDto.valueOf(it))
        }
        VK.execute(
            UsersService().usersGet(fields = usersFieldsDto),
            object : VKApiCallback<List<UsersUserFullDto>> {
                override fun success(result: List<UsersUserFullDto>) {
                    // The list is serialized as a JSON array, with one element per returned user.
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_UsersGet", Gson().toJson(result))
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_UsersGet", error.message)
                }
            }
        )
    }

    @JvmStatic
    fun groupsJoin(groupId: String) {
        // The numeric group id is wrapped in UserId because groupsJoin takes that type.
        val groupIdUserId = UserId(groupId.toLong())
        VK.execute(
            GroupsService().groupsJoin(groupId = groupIdUserId),
            object : VKApiCallback<BaseOkResponseDto> {
                override fun success(result: BaseOkResponseDto) {
                    // The response's value is sent to Unity as text.
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_GroupsJoin", result.value.toString())
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_GroupsJoin", error.message)
                }
            }
        )
    }

    @JvmStatic
    fun groupsIsMember(groupId: String, userId: String) {
        // Either id being non-numeric throws NumberFormatException here, before the request is
        // executed.
        val groupIdUserId = UserId(groupId.toLong())
        val userIdUserId = UserId(userId.toLong())
        VK.execute(
            GroupsService().groupsIsMember(groupId = groupIdUserId, userId = userIdUserId),
            object : VKApiCallback<BaseBoolIntDto> {
                override fun success(result: BaseBoolIntDto) {
                    // The membership flag's underlying value is sent as text for Unity to
                    // interpret.
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_GroupsIsMember",
                        result.value.toString())
                }

                override fun fail(error: Exception) {
                    UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_GroupsIsMember", error.message)
                }
            }
        )
    }

    // Logs the call and starts the activity, skipping a null intent
    @JvmStatic
    fun startActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        intent ?: return

        context.startActivity(intent)
    }
}
