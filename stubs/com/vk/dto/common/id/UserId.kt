// Stand-in for the current VK SDK's user or group id (not served).
package com.vk.dto.common.id

data class UserId(val value: Long) {
    override fun toString(): String = value.toString()
}
