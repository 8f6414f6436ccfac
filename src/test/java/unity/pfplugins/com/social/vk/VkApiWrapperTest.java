/*
 * Tests VkApiWrapper against the VK SDK's sign-in flow and API calls, checking the VkSdkListener
 * messages sent to Unity. Login goes from the wrapper through VkActivity to an outside VK screen,
 * and the test supplies that screen's result. A result with a user id and token signs the user in.
 * Requests are answered on the main looper, so tests idle it before reading messages. VK keeps the
 * token and the expired-token handlers in one shared object, so setUp logs out and removes the
 * handler before each test.
 */
package unity.pfplugins.com.social.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

import support.Unity;
import unity.pfplugins.com.activitybridge.ActivityBridge;

@RunWith(RobolectricTestRunner.class)
public class VkApiWrapperTest {
    /**
     * Prefix of every listener message checked here.
     */
    private static final String L = "VkSdkListener.";
    private ActivityBridge unity;

    @Before
    public void setUp() throws Exception {
        unity = Unity.start();
        VkApiWrapper.initialize(unity);
        VkApiWrapper.logout();
        VkApiWrapper.removeTokenExpiredHandler();
    }

    /** Login opens VkActivity, which starts the outside VK screen; that screen returns. */
    private VkActivity login(int resultCode, Intent data) {
        // Scopes are passed as indexes into VKScope: 0, 3 and 6 are FRIENDS, WALL and GROUPS. They
        // reach the outside screen lowercased and comma-joined in the scope extra.
        VkApiWrapper.login(unity, new int[]{0, 3, 6});
        Intent start = shadowOf(unity).getNextStartedActivity();
        assertEquals(Arrays.asList("FRIENDS", "WALL", "GROUPS"),
                Arrays.asList(((ArrayList<?>) start.getSerializableExtra("VK_SCOPES")).stream().map(String::valueOf).toArray()));
        VkActivity screen = Robolectric.buildActivity(VkActivity.class, start).setup().get();
        IntentForResult outside = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("friends,wall,groups", outside.intent.getStringExtra("scope"));
        // Feeding the result back lets VK's result contract turn it into success or failure, after
        // which VkActivity finishes.
        shadowOf(screen).receiveResult(outside.intent, resultCode, data);
        assertTrue(screen.isFinishing());
        return screen;
    }

    private void loginAs(String userId, String expiresIn) {
        // expires_in is in seconds; "0" gives a token that never expires.
        login(Activity.RESULT_OK, new Intent().putExtra("user_id", userId)
                .putExtra("access_token", "vk-token-" + userId).putExtra("expires_in", expiresIn));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSendsTheUserIdAndKeepsTheSessionUntilLogout() {
        loginAs("1", "0");
        assertTrue(Unity.messages().contains(L + "OnSuccess_Login(1)"));
        assertTrue(VkApiWrapper.isLoggedIn());
        VkApiWrapper.logout();
        assertFalse(VkApiWrapper.isLoggedIn());
    }

    @Test
    public void cancelledLoginIsAnError() {
        login(Activity.RESULT_CANCELED, null);
        // A cancelled result with no intent fails with "Authorization cancelled". It is the first
        // message because Unity.start cleared the messages and setUp signed out.
        assertEquals(L + "OnError_Login(Authorization cancelled)", Unity.messages().get(0));
        assertFalse(VkApiWrapper.isLoggedIn());
    }

    @Test
    public void callsBeforeLoginFail() {
        // With no token the call fails, and the failure is posted to the main looper, hence the
        // idle before reading.
        VkApiWrapper.wallPost("1", "hi", "https://example.org", "photo1_1");
        idle();
        assertTrue(Unity.messages().get(0).startsWith(L + "OnError_WallPost(User authorization failed"));
    }

    @Test
    public void expiredTokenCallsTheHandlerOnlyWhileItIsAdded() throws Exception {
        // A 1 s token has expired after the 1.1 s sleep, so both calls fail. Only the first, made
        // while the handler is added, also reports the expiry: one OnExpired and two
        // OnError_UsersGet.
        loginAs("1", "1");
        Thread.sleep(1100);
        VkApiWrapper.addTokenExpiredHandler();
        VkApiWrapper.usersGet(new String[0]);
        VkApiWrapper.removeTokenExpiredHandler();
        VkApiWrapper.usersGet(new String[0]);
        idle();
        assertEquals(1, Unity.messages().stream().filter(m -> m.equals(L + "OnExpired_AccessToken()")).count());
        assertEquals(2, Unity.messages().stream().filter(m -> m.startsWith(L + "OnError_UsersGet")).count());
    }

    @Test
    public void wallPostAndAppRequestAnswerWithNewIds() {
        loginAs("1", "0");
        VkApiWrapper.wallPost("1", "I found the cat", "https://example.org/cat", "photo1_100");
        VkApiWrapper.wallPost("1", "Again", "https://example.org/cat", "photo1_101");
        // User 3 is in VKStandIn's user table and user 9 is not; one request is expected to
        // succeed and one to fail.
        VkApiWrapper.appsSendRequest("3", "Play with me", "INVITE", "Cat");
        VkApiWrapper.appsSendRequest("9", "Play with me", "INVITE", "Cat");
        idle();
        String first = Unity.messages().stream().filter(m -> m.contains("OnSuccess_WallPost")).findFirst().get();
        // The listener prefix holds no digit, so stripping non-digits leaves the post id; the
        // second post is expected to get the next id.
        int postId = Integer.parseInt(first.replaceAll("\\D", ""));
        assertTrue(Unity.messages().contains(L + "OnSuccess_WallPost(" + (postId + 1) + ")"));
        assertTrue(Unity.messages().stream().anyMatch(m -> m.startsWith(L + "OnSuccess_AppsSendRequest(")));
        assertTrue(Unity.messages().stream().anyMatch(m -> m.startsWith(L + "OnError_AppsSendRequest(")));
    }

    @Test
    public void friendsAndUserComeWithTheAskedFields() {
        loginAs("1", "0");
        // User 1's friends are 2, 3 and 4, and of these 3 and 4 do not use the app. The answer
        // expected for INVITE with 1, 1 counts both of them but lists only user 4, Maria.
        VkApiWrapper.appsGetFriendsListExtended(1, 1, "INVITE", new String[]{"SCREEN_NAME"});
        VkApiWrapper.usersGet(new String[]{"SEX"});
        idle();
        assertTrue(Unity.messages().contains(L + "OnSuccess_GetFriendsListExtended({\"count\":2,\"items\":[{\"id\":{\"value\":4},"
                + "\"firstName\":\"Maria\",\"lastName\":\"Ivanova\",\"screenName\":\"masha\"}]})"));
        assertTrue(Unity.messages().contains(L + "OnSuccess_UsersGet([{\"id\":{\"value\":1},\"firstName\":\"Ivan\","
                + "\"lastName\":\"Petrov\",\"sex\":2}])"));
    }

    @Test
    public void unknownTypeOrFieldThrowsBeforeAnyRequest() {
        loginAs("1", "0");
        // The unknown type and the unknown field throw at call time, so after idling only the
        // login message is left.
        assertThrows(IllegalArgumentException.class, () -> VkApiWrapper.appsGetFriendsListExtended(5, 0, "ALL", new String[0]));
        assertThrows(IllegalArgumentException.class, () -> VkApiWrapper.usersGet(new String[]{"NICKNAME"}));
        idle();
        assertEquals(1, Unity.messages().size());
    }

    @Test
    public void groupMembershipFollowsJoin() {
        loginAs("2", "0");
        VkApiWrapper.groupsIsMember("77", "2");
        VkApiWrapper.groupsJoin("77");
        VkApiWrapper.groupsIsMember("77", "2");
        idle();
        // Answers are posted in call order, so isMember reads 0 before the join and 1 after it.
        assertEquals(Arrays.asList(L + "OnSuccess_Login(2)", L + "OnSuccess_GroupsIsMember(0)",
                L + "OnSuccess_GroupsJoin(1)", L + "OnSuccess_GroupsIsMember(1)"), Unity.messages());
    }
}
