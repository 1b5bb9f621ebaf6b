/*
 * Taps the home tiles and checks the screen each one starts, including the page loaded into its
 * web view where it has one. open runs the looper so the RecyclerView lays out its holders, taps
 * one, and builds the started intent into its activity by class name. The groups test opens all
 * services and taps an entry in its first group. The offline test removes the active network
 * before building the services screen.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormevio.nets.CalcGuideService;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    /** J8, J31, J32: every default tile opens its screen; the guides show the chosen city's pages, the calculator the server's page. */
    @Test
    public void everyDefaultTileOpensItsScreen() throws Exception {
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "021");
        HomeScreens.loanTabOn();
        FundHomeActivity home = HomeScreens.home();
        // screens and pages are parallel arrays indexed by tile position; a null page means that
        // screen has no web view to check.
        Class<?>[] screens = {WebActivity.class, LoanGuideActivity.class, ExtractGuideActivity.class,
                WebActivity.class, LoanCalculatorActivity.class, ServiceCenterActivity.class};
        String[] pages = {"http://funds-app.example/app/material/changjianwenti.html", CalcGuideService.URL_LOAN_PREMISE,
                CalcGuideService.URL_EXTRACT_REQUIRED, "http://www.card-portal.example/5/card/bank.html",
                Config.URL_CACULATOR, null};
        // The same home serves every tap, so open must consume each started intent before the next
        // tap.
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(home, (RecyclerView) home.findViewById(R.id.gjj_entry), i);
            assertEquals(screens[i], screen.getClass());
            if (pages[i] != null) {
                assertEquals(pages[i], shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
            }
        }
    }

    /** J30: all services lists the server's groups; an entry there opens a screen only an entry reaches. */
    @Test
    public void allServicesListsTheGroups() throws Exception {
        HomeScreens.loanTabOn();
        FundHomeActivity home = HomeScreens.home();
        // Position 5 is the all-services tile, the sixth default tile above.
        ServiceCenterActivity services = (ServiceCenterActivity) open(home, (RecyclerView) home.findViewById(R.id.gjj_entry), 5);
        final ViewGroup groups = (ViewGroup) services.findViewById(R.id.group_layout);
        until("the groups", new Callable<Boolean>() {
            public Boolean call() {
                return groups.getChildCount() == 2;
            }
        });
        assertEquals("公积金服务", ((TextView) groups.getChildAt(0).findViewById(R.id.gjj_service_header)).getText().toString());
        assertEquals("更多服务", ((TextView) groups.getChildAt(1).findViewById(R.id.gjj_service_header)).getText().toString());
        RecyclerView fund = (RecyclerView) groups.getChildAt(0).findViewById(R.id.gjj_service_entry);
        assertEquals(5, fund.getAdapter().getItemCount());
        // Position 3 in the fund group opens the branch list, which no home tile opens.
        assertEquals(GjjCityBranchActivity.class, open(services, fund, 3).getClass());
    }

    /** Taps the tile at position and brings up the screen it started. */
    private static Activity open(Activity host, RecyclerView tiles, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out, so
        // 100 ms of looper time runs first.
        HomeScreens.clock(100);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = HomeScreens.next(host);
        // The host's class loader turns the component name into an Activity subclass, and passing
        // the started intent gives the new screen its extras.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName(), true,
                host.getClassLoader()).asSubclass(Activity.class), started).setup().get();
    }

    /** Opened with no network, the services screen sends nothing and stops its spinner. */
    @Test
    public void servicesOfflineStopTheSpinner() {
        // With no active network info, the screen finds no connection when it starts.
        HomeScreens.offline();
        ServiceCenterActivity services = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        HomeScreens.clock(100);
        assertFalse(((SwipeRefreshLayout) services.findViewById(R.id.refresh_layout)).isRefreshing());
    }
}
