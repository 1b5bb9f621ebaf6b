package com.lormevio.push.db;

import static org.junit.Assert.assertEquals;

import com.lormevio.push.data.MessageData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * MessageControl as CyPushService fills it (a time row when none covers the moment, then the
 * servicer message) and MessageTalkActivity reads it (one user's history, oldest first, with the
 * user's own messages that carry timemillis 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageControlTest {

    private static final String MOBILE = "13800000001";

    @Before
    @After
    public void forgetInstance() throws Exception {
        // the singleton outlives Robolectric's per-test application
        Field f = MessageControl.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void storesMessagesAndTimeRowsInOrder() throws Exception {
        MessageControl control = MessageControl.getInstance(RuntimeEnvironment.getApplication());
        long t = 1500000000L;

        receive(control, "{\"type\":1,\"content\":\"a\",\"appSessionId\":\"s1\"}", t);
        receive(control, "{\"type\":\"9\",\"content\":\"b\"}", t + 60);    // same span: no new time row

        MessageData mine = new MessageData();
        mine.setViewType(2);
        mine.setType(8);
        mine.setContent("c");
        mine.setAppUserId(MOBILE);
        control.insertRecord(mine);

        MessageData other = new MessageData();
        other.setViewType(2);
        other.setContent("x");
        other.setAppUserId("13900000009");
        control.insertRecord(other);

        receive(control, "{\"type\":1,\"content\":\"d\"}", t + 60 + 301);  // later: a new time row

        List<MessageData> list = control.getMsgData(MOBILE);
        int[] viewTypes = {0, 1, 1, 2, 0, 1};
        String[] contents = {null, "a", "b", "c", null, "d"};
        assertEquals(viewTypes.length, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals("row " + i, viewTypes[i], list.get(i).getViewType());
            assertEquals("row " + i, contents[i], list.get(i).getContent());
        }
        assertEquals(t, list.get(0).getTimemillis());
        assertEquals(9, list.get(2).getType());
        assertEquals("s1", list.get(1).getAppSessionId());
        assertEquals(t + 361, list.get(4).getTimemillis());
    }

    /** What CyPushService does with a servicer frame received at local time t (seconds). */
    private static void receive(MessageControl control, String frame, long t) throws Exception {
        MessageData data = new MessageData();
        data.setViewType(1);
        data.fromJson(new JSONObject(frame));
        data.setAppUserId(MOBILE);
        data.setTimemillis(t);

        MessageData timeData = new MessageData();
        timeData.setViewType(0);
        timeData.setTimemillis(t);
        if (!control.timeExistsInDb(timeData)) {
            control.insertRecord(timeData);
        }
        control.insertRecord(data);
    }
}
