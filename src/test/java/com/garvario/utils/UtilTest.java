/*
 * Checks that Util.Round keeps the given decimal places and that Util.str2Json parses an object
 * but gives null for empty, non-JSON or null text.
 */
package com.garvario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest {

    @Test
    public void roundKeepsTheGivenPlacesAtAnySize() {
        assertEquals(2.35f, Util.Round(2.346f, 2), 0f);
        // -1.99996 times 10^4 is -19999.6, which rounds to -20000, so the carry reaches the
        // integer part.
        assertEquals(-2f, Util.Round(-1.99996f, 4), 0f);
        // 300000 scaled by 10^4 is past the int range.
        assertEquals(300000f, Util.Round(300000f, 4), 0f);
    }

    @Test
    public void str2JsonGivesTheObjectOrNull() {
        assertEquals("play", Util.str2Json("{\"message\":\"play\",\"has_gage\":1}").optString("message"));
        assertNull(Util.str2Json(""));
        assertNull(Util.str2Json("main"));
        assertNull(Util.str2Json(null));
    }
}
