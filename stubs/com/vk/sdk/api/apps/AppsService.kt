// Stand-in for the current VK SDK's apps methods (not served), answered by VKStandIn.
package com.vk.sdk.api.apps

import com.vk.api.sdk.VKApiException
import com.vk.api.sdk.VKRequest
import com.vk.api.sdk.VKStandIn
import com.vk.dto.common.id.UserId
import com.vk.sdk.api.apps.dto.AppsGetFriendsListExtendedResponseDto
import com.vk.sdk.api.apps.dto.AppsGetFriendsListExtendedTypeDto
import com.vk.sdk.api.apps.dto.AppsSendRequestTypeDto
import com.vk.sdk.api.users.UsersService
import com.vk.sdk.api.users.dto.UsersFieldsDto

/**
 * Requests run against VKStandIn's in-memory users, friends and request list instead of the VK
 * server, so a sent request's id is simply the list's new size.
 */
class AppsService {
    /** Answers the new request's id. */
    fun appsSendRequest(userId: UserId, text: String, type: AppsSendRequestTypeDto, name: String): VKRequest<Int> =
        VKRequest { me ->
            VKStandIn.user(userId)
            if (userId.value !in VKStandIn.friends[me.value].orEmpty()) throw VKApiException("User ${userId.value} is not a friend")
            VKStandIn.requests.add(Triple(me.value, userId.value, "$type:$name:$text"))
            VKStandIn.requests.size
        }

    fun appsGetFriendsListExtended(count: Int, offset: Int, type: AppsGetFriendsListExtendedTypeDto,
                                   fields: List<UsersFieldsDto>): VKRequest<AppsGetFriendsListExtendedResponseDto> =
        VKRequest { me ->
            val wanted = VKStandIn.friends[me.value].orEmpty().filter {
                VKStandIn.user(UserId(it)).usesApp == (type == AppsGetFriendsListExtendedTypeDto.REQUEST)
            }
            val page = wanted.drop(offset).take(count).map { UsersService.profile(UserId(it), fields) }
            AppsGetFriendsListExtendedResponseDto(wanted.size, page)
        }
}
