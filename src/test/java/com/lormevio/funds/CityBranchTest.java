/*
 * Checks that the branch list for the stored city code 021 is sorted by distance from the device's
 * last fix and shows each distance formatted. The city code and the fix are set before the
 * activity is built, so both are present when it starts.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CityBranchTest {

    /** With a fix near 浦东, 上海's three branches are listed nearest first, each with its distance. */
    @Test
    public void branchesNearestFirst() throws Exception {
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "021");
        HomeScreens.locatedAt(31.2340, 121.5000);

        GjjCityBranchActivity branches = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        final ListView list = (ListView) branches.findViewById(R.id.list);
        // Waits for exactly three rows, the number of branches the expected arrays below cover.
        MineScreens.until("the branches", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        String[] titles = {"上海公积金浦东分中心", "上海公积金黄浦分中心", "上海公积金徐汇分中心"};
        // Distances under one kilometre show in whole metres (581m), larger ones in kilometres
        // with one decimal (2.5km, 7.9km); row order follows these distances ascending.
        String[] distances = {"581m", "2.5km", "7.9km"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.gjj_nb_title)).getText().toString());
            assertEquals(distances[i], ((TextView) row.findViewById(R.id.gjj_nb_distance)).getText().toString());
        }
    }
}
