/*
 * Sends one partner request through PaymentOkHttpUtils with the application context and checks,
 * from the callback, that the stub partner accepted its sign and saw the API name.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.PaymentOkHttpUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaymentOkHttpUtilsTest {

    /** The partner call goes to the funds.server host, and the partner accepts its sign. */
    @Test
    public void postRequestReachesThePartnerWithAValidSign() throws Exception {
        // The callback fills this one-element array, and the wait polls it.
        final RequestMsg[] answer = new RequestMsg[1];
        PaymentOkHttpUtils.postRequest(RuntimeEnvironment.getApplication(), "queryOrder",
                new FormEncodingBuilder().add("docNo", "QQXB1"), new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg msg) {
                        answer[0] = msg;
                    }
                });
        MineScreens.until("the partner's answer", new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Code 1 is the accepted answer; otherwise the answer's description becomes the failure
        // message.
        assertEquals(answer[0].getDesc(), 1, answer[0].getCode());
        // The stub echoes the called API under results, showing the method name reached it.
        assertEquals("queryOrder", answer[0].getResult().getJSONObject("results").getString("api"));
    }
}
