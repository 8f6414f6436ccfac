// Stand-in for the current VK SDK's wall answer (not served).
package com.vk.sdk.api.wall.dto

class WallPostResponseDto(val postId: Int)
