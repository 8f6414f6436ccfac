// Stand-in for the current VK SDK's wall methods (not served), answered by VKStandIn.
package com.vk.sdk.api.wall

import com.vk.api.sdk.VKRequest
import com.vk.api.sdk.VKStandIn
import com.vk.dto.common.id.UserId
import com.vk.sdk.api.wall.dto.WallPostResponseDto

class WallService {
    /** The post's id is its number on that wall. */
    fun wallPost(ownerId: UserId, message: String, attachments: List<String>): VKRequest<WallPostResponseDto> =
        VKRequest {
            val wall = VKStandIn.posts.getOrPut(ownerId.value) { mutableListOf() }
            wall.add(message + " " + attachments.joinToString(","))
            WallPostResponseDto(wall.size)
        }
}
