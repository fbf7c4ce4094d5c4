/*
 * Checks the stored login through one sequence: saveLogin keeps the user and its cookie,
 * updateUser changes the stored user, a second saveLogin replaces the first user, and logout
 * clears both the user and the cookie.
 */
package org.garrorio.app.model.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Test
    public void loginIsStoredUpdatedAndClearedWithItsCookie() {
        UserInfo user = new UserInfo();
        user.setUserId("7");
        user.setUserName("小明");
        user.setUserPhone("13800000000");
        user.setLeftMoney(12.5f);
        UserDao.saveLogin(user, "session=abc");

        UserInfo stored = UserDao.getCurrentUser();
        assertEquals("7", stored.getUserId());
        assertEquals("小明", stored.getUserName());
        // The balance is a float, so it is compared with a small tolerance.
        assertEquals(12.5f, stored.getLeftMoney(), 0.001f);
        assertEquals("session=abc", PrefsStore.getInstance().getString("cookie"));

        stored.setUserName("小红");
        UserDao.updateUser(stored);
        assertEquals("小红", UserDao.getCurrentUser().getUserName());

        UserInfo other = new UserInfo();
        other.setUserId("8");
        // Saving a second login replaces the stored user, so the current user's id becomes the new
        // one's.
        UserDao.saveLogin(other, "session=def");
        assertEquals("8", UserDao.getCurrentUser().getUserId());

        UserDao.logout();
        assertNull(UserDao.getCurrentUser());
        assertNull(PrefsStore.getInstance().getString("cookie"));
    }
}
