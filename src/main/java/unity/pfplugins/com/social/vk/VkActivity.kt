/*
 * Runs VK login as a short-lived screen: if a session already exists it closes at once, otherwise
 * it registers a VK auth launcher, starts it with the scopes passed in the intent, and forwards
 * the outcome to the Unity object "VkSdkListener" before finishing.
 */
package unity.pfplugins.com.social.vk

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.unity3d.player.UnityPlayer
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

class VkActivity : AppCompatActivity() {
    private lateinit var authLauncher: ActivityResultLauncher<Collection<VKScope>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An existing session finishes silently, so Unity receives neither a success nor an error
        // message in that case.
        if (VK.isLoggedIn()) {
            finish()
            return
        }
        // The launcher is registered in onCreate because AndroidX result launchers must be
        // registered before the activity is started.
        authLauncher = VK.login(this) { result ->
            when (result) {
                is VKAuthenticationResult.Success -> { onLogin(result.token) }
                is VKAuthenticationResult.Failed -> { onLoginFailed(result.exception) }
            }
        }
        // The extra must hold a serialized ArrayList of VKScope, as VkApiWrapper.login puts it.
        val scopes = intent.getSerializableExtra("VK_SCOPES") as ArrayList<VKScope>
        authLauncher.launch(scopes)
    }

    private fun onLogin(token: VKAccessToken) {
        UnityPlayer.UnitySendMessage("VkSdkListener", "OnSuccess_Login", token.userId.toString())
        finish()
    }

    private fun onLoginFailed(exception: VKAuthException) {
        UnityPlayer.UnitySendMessage("VkSdkListener", "OnError_Login", exception.message)
        finish()
    }
}
