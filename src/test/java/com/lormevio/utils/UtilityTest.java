/*
 * Checks Utility's static validators, each with valid inputs and a list of invalid ones. It then
 * checks the SharedPreferences-backed getters and setters in the Robolectric application, and
 * fillUrlEx. The loops pass the input as the assertion message, so a failing case names itself.
 */
package com.lormevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of Utility that screens rest on: input checks (payment form, login, nickname), the
 * defaults of stored values (login state, city code sent with every request) and the login-page
 * URL whose emptiness picks the bind path.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(Utility.checkIsPhoneNumber("13800000001"));
        // The rejects are 10 and 12 digits, a leading 2, a letter in place of a digit, and spaces.
        for (String bad : new String[]{null, "", "1380000000", "138000000011", "23800000001", "1380000000a", "138 0000 0001"}) {
            assertFalse(bad, Utility.checkIsPhoneNumber(bad));
        }
    }

    @Test
    public void idCardIsFifteenDigitsOrSeventeenAndCheckCharacter() {
        for (String good : new String[]{"110101900307123", "110101199003071234", "11010119900307123X"}) {
            assertTrue(good, Utility.checkIDcard(good));
        }
        // The rejects are 17 and 19 characters, Y as the last character, and X anywhere but the
        // end.
        for (String bad : new String[]{null, "", "11010119900307123", "1101011990030712345", "11010119900307123Y", "11010119900307X234"}) {
            assertFalse(bad, Utility.checkIDcard(bad));
        }
    }

    @Test
    public void nicknameTakesChineseLettersDigitsUnderscoreAndChineseCountsTwice() {
        assertTrue(Utility.checkNickName("小明_ab12"));
        for (String bad : new String[]{"小明 ab", "ab!", "ab-c"}) {
            assertFalse(bad, Utility.checkNickName(bad));
        }
        // 2 Chinese characters reach the minimum of 4, like 4 letters
        assertEquals(4, Utility.getActualStringLength("小明"));
        assertEquals(4, Utility.getActualStringLength("abcd"));
        // One Chinese character counts 2 and each of 'a', 'b' and '_' counts 1: 2 + 1 + 1 + 1 = 5.
        assertEquals(5, Utility.getActualStringLength("小ab_"));
    }

    @Test
    public void storedValuesDefaultToEmptyAndLoginNeedsBothKeys() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", Utility.getSpData(ctx, "NEVER_STORED"));
        // The three-argument form returns the given default instead of "" when the key was never
        // stored.
        assertEquals("false", Utility.getSpData(ctx, "NEVER_STORED", "false"));
        assertEquals("", Utility.getCityCode(ctx));

        Utility.setSpData(ctx, Config.PARAMS_APPID, "app1");
        // With only the app id stored, isLogined stays false; the token must be stored too.
        assertFalse(Utility.isLogined(ctx));
        Utility.setSpData(ctx, Config.PARAMS_TOKEN, "token1");
        assertTrue(Utility.isLogined(ctx));
        // a null value (e.g. a missing server field) reads back as ""
        Utility.setSpData(ctx, Config.PARAMS_TOKEN, null);
        assertEquals("", Utility.getSpData(ctx, Config.PARAMS_TOKEN));
        assertFalse(Utility.isLogined(ctx));
    }

    @Test
    public void loginPageUrlStaysEmptyWhenEmptyAndGetsTheHostWhenRelative() {
        assertNull(Utility.fillUrlEx(null));
        assertEquals("", Utility.fillUrlEx(""));
        // A path starting with "/" gets Config.DOMAIN_EX put in front. A full http URL is returned
        // unchanged, null stays null and "" stays "".
        assertEquals(Config.DOMAIN_EX + "/login/a.html", Utility.fillUrlEx("/login/a.html"));
        assertEquals("http://h.example/a.html", Utility.fillUrlEx("http://h.example/a.html"));
    }
}
