// Stand-in for the current VK SDK's users methods (not served), answered by VKStandIn.
package com.vk.sdk.api.users

import com.vk.api.sdk.VKRequest
import com.vk.api.sdk.VKStandIn
import com.vk.dto.common.id.UserId
import com.vk.sdk.api.users.dto.UsersFieldsDto
import com.vk.sdk.api.users.dto.UsersUserFullDto

class UsersService {
    fun usersGet(fields: List<UsersFieldsDto>): VKRequest<List<UsersUserFullDto>> =
        VKRequest { me -> listOf(profile(me, fields)) }

    companion object {
        /** The user's name, and the asked fields only. */
        fun profile(id: UserId, fields: List<UsersFieldsDto>): UsersUserFullDto {
            val user = VKStandIn.user(id)
            return UsersUserFullDto(
                id, user.firstName, user.lastName,
                sex = if (UsersFieldsDto.SEX in fields) user.sex else null,
                screenName = if (UsersFieldsDto.SCREEN_NAME in fields) user.screenName else null
            )
        }
    }
}
