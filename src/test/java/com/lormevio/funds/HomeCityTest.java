/*
 * Tests both ways the home screen's city changes. The first taps the title, builds the city
 * chooser from that intent, picks 北京 and hands the chooser's result back to home, which must
 * retitle and reload its news. The second plants a fix with 上海 stored, and the Geocoder shadow
 * names any place 杭州市, so home offers to switch and takes 杭州 on confirm. The shadow is registered
 * for the whole class through the Robolectric Config annotation.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = HomeCityTest.HangzhouGeocoder.class)
public class HomeCityTest {

    /** J6: the city chosen from the title is stored, returned, and Home reloads its news for it. */
    @Test
    public void chosenCityIsStoredAndHomeReloads() throws Exception {
        FundHomeActivity home = HomeScreens.home();
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        home.findViewById(R.id.home_title).performClick();
        // next skips intents without a component, so this is the chooser's intent; it is reused
        // below as the request passed to receiveResult.
        Intent chooser = HomeScreens.next(home);
        CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class, chooser).setup().get();
        final ListView cities = (ListView) choose.findViewById(R.id.list);
        until("the cities", new Callable<Boolean>() {
            public Boolean call() {
                return cities.getAdapter().getCount() == 7; // the hot cities' header and six cities
            }
        });
        // Position 1 is the first city after the hot-cities header, and its catalog letter B marks
        // its alphabetical section.
        View beijing = cities.getAdapter().getView(1, null, cities);
        assertEquals("B", ((TextView) beijing.findViewById(R.id.orgs_catalog)).getText().toString());
        beijing.findViewById(R.id.orgs_name).performClick();
        // Picking a city stores its code and name and finishes the chooser before home sees any
        // result.
        assertTrue(choose.isFinishing());
        assertEquals("010", Utility.getCityCode(choose));
        assertEquals("北京", Utility.getCity(choose));

        // The chooser's result intent is delivered to home by hand here, as the request's answer.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("北京", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        until("北京's news", new Callable<Boolean>() {
            public Boolean call() {
                // Four rows alone could still be the old city's news, so the first title is
                // matched too.
                return news.getChildCount() == 4 && "北京公积金网上办事大厅升级完成".equals(
                        ((TextView) news.getChildAt(0).findViewById(R.id.notice_subtitle)).getText().toString());
            }
        });
    }

    /** J7: located in 杭州 while 上海 is chosen, Home offers 杭州 and takes it on confirm. */
    @Test
    public void locatedCityIsOfferedAndTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utility.setSpData(app, Config.PARAMS_USER_CITY, "上海");
        Utility.setSpData(app, Config.PARAMS_USER_CITYCODE, "021");
        // The stored city differs from the one the geocoder reports, which is the case where home
        // offers a switch.
        HomeScreens.locatedAt(30.27, 120.15);

        FundHomeActivity home = HomeScreens.home();
        // The offer appears asynchronously; the latest dialog must be an AlertDialog and showing,
        // not just exist.
        until("the offer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统到定位您在杭州，是否切换?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new code is read only after the main looper has run past the confirm.
        HomeScreens.clock(100);
        assertEquals("0571", Utility.getCityCode(app));
        assertEquals("杭州", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
    }

    /** Names every place 杭州市, as the location SDK does. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks isPresent go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州市");
            return Collections.singletonList(a);
        }
    }
}
