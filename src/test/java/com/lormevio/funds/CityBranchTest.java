package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CityBranchTest {

    /** With a fix near 浦东, 上海's three branches are listed nearest first, each with its distance. */
    @Test
    public void branchesNearestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utility.setSpData(app, Config.PARAMS_USER_CITYCODE, "021");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2340);
        fix.setLongitude(121.5000);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        GjjCityBranchActivity branches = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        final ListView list = (ListView) branches.findViewById(R.id.list);
        MineScreens.until("the branches", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        String[] titles = {"上海公积金浦东分中心", "上海公积金黄浦分中心", "上海公积金徐汇分中心"};
        String[] distances = {"581m", "2.5km", "7.9km"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.gjj_nb_title)).getText().toString());
            assertEquals(distances[i], ((TextView) row.findViewById(R.id.gjj_nb_distance)).getText().toString());
        }
    }
}
