package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentStep1Test {

    /** Step 1 refuses a bad ID card and a bad phone number itself: no progress dialog, no request, no step 2. */
    @Test
    public void badIdCardOrPhoneIsRefusedBeforeAnyRequest() {
        MineScreens.loggedIn("13800000011");
        Context ctx = RuntimeEnvironment.getApplication();
        // the form as the last visit left it; the screen restores it
        String hangzhou = "{\"cityId\":\"330100\",\"cityName\":\"杭州\",\"provinceName\":\"浙江\"}";
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CITY_KEY", hangzhou);
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CENSUS_KEY", hangzhou);
        Utility.setSpData(ctx, "LOCAL_PAYMENT_CENSUS_TYPE_KEY", "{\"typeId\":\"1\",\"typeName\":\"城镇户口\"}");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_NAME_KEY", "张三");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_COMPANY_KEY", "ACME");
        Utility.setSpData(ctx, "LOCAL_PAYMENT_PHONE_KEY", "13800000011");
        PaymentStep1Activity step1 = Robolectric.setupActivity(PaymentStep1Activity.class);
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
}
