// Stand-in for the current VK SDK's sign-in types (com.vk.api.sdk.auth; not served).
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.dto.common.id.UserId

/** expiry: time in ms when the token stops being valid, 0 for never. */
class VKAccessToken(val userId: UserId, val accessToken: String, val expiry: Long) {
    fun isExpired(): Boolean = expiry in 1..System.currentTimeMillis()
}

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}

enum class VKScope { FRIENDS, PHOTOS, OFFLINE, WALL, NOTIFY, NOTIFICATIONS, GROUPS }
