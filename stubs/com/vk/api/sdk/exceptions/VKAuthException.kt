// Stand-in for the current VK SDK's sign-in failure (not served).
package com.vk.api.sdk.exceptions

class VKAuthException(message: String) : Exception(message)
