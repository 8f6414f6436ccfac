// Stand-in for the VK API server behind the current VK SDK (not served): a small table of users and
// the state that the calls change (posts, app requests, group members).
package com.vk.api.sdk

import com.vk.dto.common.id.UserId

object VKStandIn {
    class User(val firstName: String, val lastName: String, val sex: Int, val screenName: String, val usesApp: Boolean)

    val users = mapOf(
        1L to User("Ivan", "Petrov", 2, "ivan_petrov", true),
        2L to User("Anna", "Smirnova", 1, "anna_s", true),
        3L to User("Oleg", "Sokolov", 2, "oleg", false),
        4L to User("Maria", "Ivanova", 1, "masha", false)
    )
    val friends = mapOf(1L to listOf(2L, 3L, 4L), 2L to listOf(1L), 3L to listOf(1L), 4L to listOf(1L))
    val posts = mutableMapOf<Long, MutableList<String>>()
    val requests = mutableListOf<Triple<Long, Long, String>>()
    val members = mutableMapOf<Long, MutableSet<Long>>()

    fun user(id: UserId): User = users[id.value] ?: throw VKApiException("Invalid user id: ${id.value}")
}
