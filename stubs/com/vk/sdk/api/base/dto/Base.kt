// Stand-in for the current VK SDK's base answers (not served).
package com.vk.sdk.api.base.dto

enum class BaseOkResponseDto(val value: Int) { OK(1) }

enum class BaseBoolIntDto(val value: Int) { NO(0), YES(1) }
