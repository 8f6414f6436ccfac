// Stand-in for the current VK SDK's apps types (not served).
package com.vk.sdk.api.apps.dto

import com.vk.sdk.api.users.dto.UsersUserFullDto

/** INVITE: friends who don't use the app yet; REQUEST: friends who do. */
enum class AppsGetFriendsListExtendedTypeDto { INVITE, REQUEST }

enum class AppsSendRequestTypeDto { INVITE, REQUEST }

class AppsGetFriendsListExtendedResponseDto(val count: Int, val items: List<UsersUserFullDto>)
