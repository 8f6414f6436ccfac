// Stand-in for the current VK SDK's user types (not served).
package com.vk.sdk.api.users.dto

import com.vk.dto.common.id.UserId

enum class UsersFieldsDto { SEX, SCREEN_NAME }

class UsersUserFullDto(
    val id: UserId,
    val firstName: String,
    val lastName: String,
    val sex: Int? = null,
    val screenName: String? = null
)
