// Stand-in for the current VK SDK's groups methods (not served), answered by VKStandIn.
package com.vk.sdk.api.groups

import com.vk.api.sdk.VKRequest
import com.vk.api.sdk.VKStandIn
import com.vk.dto.common.id.UserId
import com.vk.sdk.api.base.dto.BaseBoolIntDto
import com.vk.sdk.api.base.dto.BaseOkResponseDto

class GroupsService {
    /**
     * Any group id is joined; the VK API rejects unknown groups.
     */
    fun groupsJoin(groupId: UserId): VKRequest<BaseOkResponseDto> = VKRequest { me ->
        VKStandIn.members.getOrPut(groupId.value) { mutableSetOf() }.add(me.value)
        BaseOkResponseDto.OK
    }

    fun groupsIsMember(groupId: UserId, userId: UserId): VKRequest<BaseBoolIntDto> = VKRequest {
        if (VKStandIn.members[groupId.value].orEmpty().contains(userId.value)) BaseBoolIntDto.YES else BaseBoolIntDto.NO
    }
}
