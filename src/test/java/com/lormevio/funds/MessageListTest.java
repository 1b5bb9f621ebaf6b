/*
 * Logs a user in on the stub server, opens the message list and waits until at least three rows
 * are laid out. It then checks that exactly three message rows, not counting footers, came from
 * the server, and checks the first row's sender, time and content. A tap on that content must
 * start WebActivity with the message's page address built from the server's base URL.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Mine → 消息: the system messages of the user from the server, and a tap that opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    @Test
    public void showsTheUsersMessagesAndOpensOne() throws Exception {
        MineScreens.loggedIn("13800000080");
        final MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // Only laid-out rows count as children, so this waits until the server's answer has been
        // bound to the list.
        MineScreens.until("the messages", 20, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.list);
                return list != null && list.getChildCount() >= 3;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The footer rows are subtracted so the footer is not counted as a message.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());

        View first = list.getChildAt(0);
        assertEquals("系统通知", ((TextView) first.findViewById(R.id.push_msg_username)).getText().toString());
        assertEquals("2024-07-01 09:30", ((TextView) first.findViewById(R.id.push_msg_time)).getText().toString());
        TextView content = (TextView) first.findViewById(R.id.push_msg_content);
        assertEquals("2024年度住房公积金缴存基数调整工作已开始，点击查看详情。", content.getText().toString());

        // The tap is on the content text view, not on the row.
        content.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The expected address joins the server's base URL with the notice path, so it follows
        // whatever port the server started on.
        assertEquals(StubServer.start().url() + "/message/notice/1.html", opened.getStringExtra(WebActivity.WEBPAGE_URL));
    }
}
