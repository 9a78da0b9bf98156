/*
 * Checks ValidatorUtil's ID card format and UserDao's saved-account store directly, without
 * starting the game or the server.
 */
package com.oblalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblalio.core.db.UserDao;
import com.oblalio.core.utils.ValidatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the flows rest on: id cards and the saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idCards() {
        // Only the last character separates this card from the fourth one; fifteen digits and a
        // lowercase x pass, while seventeen digits or a trailing A fail.
        assertTrue(ValidatorUtil.isIDCard("110101199003071233"));
        assertTrue(ValidatorUtil.isIDCard("11010120150307123x"));
        assertTrue(ValidatorUtil.isIDCard("110101900307123"));
        assertFalse(ValidatorUtil.isIDCard("110101199003071234"));
        assertFalse(ValidatorUtil.isIDCard("11010119900307123"));
        assertFalse(ValidatorUtil.isIDCard("11010119900307123A"));
    }

    @Test
    public void savedAccountsNewestFirstWithoutTheCurrentMark() {
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        // An unknown account gives an empty string, not null.
        assertEquals("", dao.findPassword("nobody"));
        dao.add("first1", "pw1");
        dao.add("second", "pw2");
        // The cur key holds the current account's name and is left out of the listing; first1,
        // updated last, comes first with its new password.
        dao.update("cur", "first1");
        dao.update("first1", "pw3");
        assertEquals("first1", dao.findPassword("cur"));
        assertTrue(dao.findUserAccount("second"));
        assertEquals(2, dao.findAllByTimeOrder().size());
        assertEquals("pw3", dao.findAllByTimeOrder().get(0).getPassword());
    }
}
