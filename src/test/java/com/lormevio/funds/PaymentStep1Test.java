package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lormevio.nets.AsyncToken;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PaymentStep1Test {

    /** Step 1 refuses a bad ID card and a bad phone number itself: no progress dialog, no request, no step 2. */
    @Test
    public void badIdCardOrPhoneIsRefusedBeforeAnyRequest() {
        PaymentStep1Activity step1 = restoredForm();
        EditText idCard = (EditText) step1.findViewById(R.id.payment_idcard);
        EditText phone = (EditText) step1.findViewById(R.id.payment_mobile_number);

        idCard.setText("1101011990");
        step1.findViewById(R.id.payment_next_btn).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());

        idCard.setText("11010119900101123x");
        assertEquals("110101 1990 0101 123X", idCard.getText().toString());
        phone.setText("1380000");
        step1.findViewById(R.id.payment_next_btn).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        // every request of step 1 starts with the progress dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    /**
     * The phone check is answered before the worker thread waits for it (the test holds the
     * thread's token meanwhile): the basic info is still asked for and step 2 opens.
     */
    @Test
    public void phoneCheckAnsweredBeforeTheWorkerWaits() throws Exception {
        final PaymentStep1Activity step1 = restoredForm();
        ((EditText) step1.findViewById(R.id.payment_idcard)).setText("110101199001011234");
        CountDownLatch go = HomeScreens.holdRequests();
        step1.findViewById(R.id.payment_next_btn).performClick();   // the worker stops at sending
        HomeScreens.answerBeforeWait(go, (AsyncToken<?>) HomeScreens.field(step1, "mBasicAsyncToken"));
        MineScreens.until("step 2", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(step1).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(PaymentStep2Activity.class.getName());
            }
        });
    }

    /** Step 1 with the form as the last visit left it (all but the ID card); the screen restores it. */
    private static PaymentStep1Activity restoredForm() {
        MineScreens.loggedIn("13800000011");
        Context ctx = RuntimeEnvironment.getApplication();
        String hangzhou = "{\"cityId\":\"330100\",\"cityName\":\"杭州\",\"provinceName\":\"浙江\"}";
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CITY_KEY", hangzhou);
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CENSUS_KEY", hangzhou);
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CENSUS_TYPE_KEY", "{\"typeId\":\"1\",\"typeName\":\"城镇户口\"}");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_NAME_KEY", "张三");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_COMPANY_KEY", "ACME");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_PHONE_KEY", "13800000011");
        return Robolectric.setupActivity(PaymentStep1Activity.class);
    }
}
