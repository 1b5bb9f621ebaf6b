/*
 * Tests the home news list. The first test waits for four rows for city 021, checks their order,
 * and checks that tapping a row starts WebActivity with the article's address. The second forces a
 * race: holdRequests blocks the HTTP dispatcher, a city result starts a refresh, and the news
 * answer is released while the test thread holds the news token's lock, so it lands before the
 * worker waits. The refresh spinner must still stop.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.lormevio.nets.AsyncToken;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    /** J5: Home lists the city's news and those for every city, newest first; a row opens the article. */
    @Test
    public void newsListLoadsAndOpensAnArticle() throws Exception {
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "021");
        FundHomeActivity home = HomeScreens.home();
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        until("the news", new Callable<Boolean>() {
            public Boolean call() {
                return news.getChildCount() == 4;
            }
        });
        String[] titles = {"上海公积金中心调整业务办理时间", "住房公积金年度结息完成，请及时查询余额",
                "上海：提取公积金支付房租额度提高", "社保缴费基数调整常见问题解答"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) news.getChildAt(i).findViewById(R.id.notice_subtitle)).getText().toString());
        }

        news.getChildAt(0).findViewById(R.id.notice_list_content).performClick();
        Intent article = HomeScreens.next(home);
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://news.example/news/2024/0702/201.html", article.getStringExtra(WebActivity.WEBPAGE_URL));
    }

    /** A news answer that comes before the worker waits on its token still ends the refresh. */
    @Test
    public void earlyNewsAnswerEndsTheRefresh() throws Exception {
        FundHomeActivity home = HomeScreens.home();
        // One stillFor condition serves twice: first for the loads of the start, then for the
        // refresh the city result begins.
        Callable<Boolean> idle = HomeScreens.stillFor((SwipeRefreshLayout) home.findViewById(R.id.refresh_layout_main));
        until("the start's loads", idle);
        // Requests are held only after the start settles, so the held request is the refresh's and
        // not a start load.
        CountDownLatch go = HomeScreens.holdRequests();
        FundMainFragment main = HomeScreens.fragment(home, FundMainFragment.class);
        // Calling onActivityResult directly with a city entity starts the refresh as if the
        // chooser had returned.
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("entity", new SupportCity.ListEntity("021", "上海", 1)));
        // The token is read by reflection from the private field mNewsToken, so renaming that
        // field breaks this test.
        HomeScreens.answerBeforeWait(go, (AsyncToken<?>) HomeScreens.field(main, "mNewsToken"));
        until("the refresh's end", idle);
    }
}
