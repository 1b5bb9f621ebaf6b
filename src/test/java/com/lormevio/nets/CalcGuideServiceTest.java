/*
 * Checks CalcGuideService as a lookup table. Each of the four supported codes must pass
 * isSupportLocalCalc and return its own five guide URLs. A set of near-miss codes, and null, must
 * be refused, with every URL getter giving "" for them.
 */
package com.lormevio.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * CalcGuideService maps its four supported city codes to their own guide pages and gives "" for
 * any other code.
 */
public class CalcGuideServiceTest {

    @Test
    public void mapsTheFourCitiesAndNothingElse() {
        // codes[i] is checked against expected[i], so a new city needs its code and its row of
        // five URLs at the same index, or the loop compares it with another city's pages.
        String[] codes = {"021", "0571", "010", "0755"};
        String[][] expected = {
                {CalcGuideService.URL_LOAN_PREMISE, CalcGuideService.URL_LOAN_PROCESS, CalcGuideService.URL_LOAN_REQUIRED,
                        CalcGuideService.URL_EXTRACT_PROCESS, CalcGuideService.URL_EXTRACT_REQUIRED},
                {CalcGuideService.URL_LOAN_PREMISE_HZ, CalcGuideService.URL_LOAN_PROCESS_HZ, CalcGuideService.URL_LOAN_REQUIRED_HZ,
                        CalcGuideService.URL_EXTRACT_PROCESS_HZ, CalcGuideService.URL_EXTRACT_REQUIRED_HZ},
                {CalcGuideService.URL_LOAN_PREMISE_BJ, CalcGuideService.URL_LOAN_PROCESS_BJ, CalcGuideService.URL_LOAN_REQUIRED_BJ,
                        CalcGuideService.URL_EXTRACT_PROCESS_BJ, CalcGuideService.URL_EXTRACT_REQUIRED_BJ},
                {CalcGuideService.URL_LOAN_PREMISE_SZ, CalcGuideService.URL_LOAN_PROCESS_SZ, CalcGuideService.URL_LOAN_REQUIRED_SZ,
                        CalcGuideService.URL_EXTRACT_PROCESS_SZ, CalcGuideService.URL_EXTRACT_REQUIRED_SZ}};
        // Every assertion passes the code as its message, so a failure names the city it broke on.
        for (int i = 0; i < codes.length; i++) {
            assertTrue(codes[i], CalcGuideService.isSupportLocalCalc(codes[i]));
            assertEquals(codes[i], expected[i][0], CalcGuideService.getLoanPremiseUrl(codes[i]));
            assertEquals(codes[i], expected[i][1], CalcGuideService.getLoanProcessUrl(codes[i]));
            assertEquals(codes[i], expected[i][2], CalcGuideService.getLoanRequiredUrl(codes[i]));
            assertEquals(codes[i], expected[i][3], CalcGuideService.getExtractProcessUrl(codes[i]));
            assertEquals(codes[i], expected[i][4], CalcGuideService.getExtractRequiredUrl(codes[i]));
        }

        // The test expects exact matching. "020" is another code, "21" lacks the leading zero,
        // "0571 " has a trailing space and "" is empty, and none of them may be trimmed or padded
        // into a supported code.
        for (String other : new String[]{"020", "", "21", "0571 "}) {
            assertFalse(other, CalcGuideService.isSupportLocalCalc(other));
            assertEquals("", CalcGuideService.getLoanPremiseUrl(other));
            assertEquals("", CalcGuideService.getLoanProcessUrl(other));
            assertEquals("", CalcGuideService.getLoanRequiredUrl(other));
            assertEquals("", CalcGuideService.getExtractProcessUrl(other));
            assertEquals("", CalcGuideService.getExtractRequiredUrl(other));
        }
        // null is tried only on isSupportLocalCalc; the URL getters are never called with null
        // here.
        assertFalse(CalcGuideService.isSupportLocalCalc(null));
    }
}
