// Stand-in for the current VK SDK (com.vk.api.sdk; a sign-in service, not served): only what
// VkApiWrapper and VkActivity call. Sign-in is the outside VK screen's activity result; requests
// are answered by VKStandIn from their inputs and the state it keeps.
package com.vk.api.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.dto.common.id.UserId

interface VKApiCallback<T> {
    fun success(result: T)
    fun fail(error: Exception)
}

interface VKTokenExpiredHandler {
    fun onTokenExpired()
}

/** A call of the API: run against the stand-in's state for the signed-in user. */
class VKRequest<T>(internal val call: (UserId) -> T)

class VKApiException(message: String) : Exception(message)

object VK {
    /** Action of the outside VK sign-in screen. */
    const val AUTH_ACTION = "com.vk.api.sdk.action.AUTH"
    private val handler = Handler(Looper.getMainLooper())
    private val expiredHandlers = mutableListOf<VKTokenExpiredHandler>()
    private var token: VKAccessToken? = null

    /** The stand-in has nothing to set up. */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = token != null

    @JvmStatic
    fun logout() {
        token = null
    }

    @JvmStatic
    fun addTokenExpiredHandler(handler: VKTokenExpiredHandler) {
        expiredHandlers.add(handler)
    }

    @JvmStatic
    fun removeTokenExpiredHandler(handler: VKTokenExpiredHandler) {
        expiredHandlers.remove(handler)
    }

    @JvmStatic
    fun login(activity: ComponentActivity, callback: (VKAuthenticationResult) -> Unit): ActivityResultLauncher<Collection<VKScope>> =
        activity.registerForActivityResult(AuthContract()) { result ->
            if (result is VKAuthenticationResult.Success) token = result.token
            callback(result)
        }

    /** Answers on the main looper, as the SDK does. */
    @JvmStatic
    fun <T> execute(request: VKRequest<T>, callback: VKApiCallback<T>) {
        val current = token
        val outcome: Result<T> = when {
            current == null -> Result.failure(VKApiException("User authorization failed: no access token"))
            current.isExpired() -> {
                expiredHandlers.toList().forEach { it.onTokenExpired() }
                Result.failure(VKApiException("User authorization failed: access token has expired"))
            }
            else -> runCatching { request.call(current.userId) }
        }
        handler.post {
            outcome.fold({ callback.success(it) }, { callback.fail(it as? Exception ?: Exception(it)) })
        }
    }

    private class AuthContract : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
        override fun createIntent(context: Context, input: Collection<VKScope>): Intent =
            Intent(AUTH_ACTION).putExtra("scope", input.joinToString(",") { it.name.lowercase() })

        override fun parseResult(resultCode: Int, intent: Intent?): VKAuthenticationResult {
            val userId = intent?.getStringExtra("user_id")?.toLongOrNull()
            val accessToken = intent?.getStringExtra("access_token")
            if (resultCode != Activity.RESULT_OK || userId == null || accessToken.isNullOrEmpty()) {
                return VKAuthenticationResult.Failed(VKAuthException(intent?.getStringExtra("error") ?: "Authorization cancelled"))
            }
            val expiresIn = intent.getStringExtra("expires_in")?.toLongOrNull() ?: 0L
            val expiry = if (expiresIn > 0) System.currentTimeMillis() + expiresIn * 1000 else 0L
            return VKAuthenticationResult.Success(VKAccessToken(UserId(userId), accessToken, expiry))
        }
    }
}
