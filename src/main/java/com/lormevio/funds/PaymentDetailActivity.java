/*
 * Shows the details of one payment record, fetched from the server by the record ID carried in the
 * launching intent. getStartIntent puts the ID into the intent and dealIntent reads it back in
 * onCreate and onNewIntent. Both request a refresh through autoRefresh, and the refresh listener
 * set in initView calls loadData. loadData posts the ID, parses the response into
 * PaymentDetailData, may override its status from a locally stored marker, and posts a
 * PaymentRecordsRefreshEvent when status or amount changed since the previous load.
 * updatePaymentDetail then fills the views. mPaymentDetail is the state loadData and onClick
 * share: onClick opens the pay page from the stored record.
 */
package com.lormevio.funds;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.PaymentRecordsRefreshEvent;
import com.lormevio.data.PaymentDetailData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix of a stored-data key; with a record ID appended, getSpData looks up a marker whose
     * non-empty value makes a "待支付" record display as "支付完成待处理".
     */
    public static final String LOCAL_SUCCESS_RECORD_ID_ = "LOCAL_SUCCESS_RECORD_ID_";
    /**
     * Intent extra key for the record ID; private, so getStartIntent is how a caller sets it.
     */
    private static final String PAYMENT_RECORD_ID_PARAM = "PAYMENT_RECORD_ID_PARAM";

    private static final String TAG = "PaymentDetailActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private RefreshLayout mRefreshLayout;
    private TextView mPaymentStatus;
    private TextView mPaymentAmount, mPaymentRate;
    private TextView mPaymentRecordId, mPaymentName, mPaymentPhone,
            mPaymentIDCard, mPaymentCensus, mPaymentCensusType, mPaymentCompany,
            mPaymentCity, mPaymentStartMonth, mPaymentPeriod, mPaymentInitial;
    private TextView mSSPaymentStartMonth, mSSPaymentPeriod, mSSPaymentInitial;
    private TextView mPaymentPayBtn;
    /**
     * Sent as the "recordId" form field on each load; set only by dealIntent, and null when the
     * intent has no such extra.
     */
    private String mRecordId;
    /**
     * Last record parsed by loadData; null until the first successful load. Each new load is
     * compared against it to decide whether to post a refresh event, and onClick reads its pay
     * page URL, document number and notify value.
     */
    private PaymentDetailData mPaymentDetail;


    /**
     * Builds the launch intent with the record ID stored under the private extra key that
     * dealIntent reads.
     */
    public static Intent getStartIntent(Context context, String recordId) {
        Intent intent = new Intent(context, PaymentDetailActivity.class);
        intent.putExtra(PAYMENT_RECORD_ID_PARAM, recordId);
        return intent;
    }

    /**
     * A null intent leaves mRecordId as it was; an intent without the extra sets it to null.
     */
    private void dealIntent(Intent intent) {
        if (null != intent) {
            mRecordId = intent.getStringExtra(PAYMENT_RECORD_ID_PARAM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ID before any load can start, so loadData has it to send.
        dealIntent(getIntent());
        setContentView(R.layout.activity_payment_detail);
        initView();
        // Without a network no load is requested, and the screen stays as the layout first draws
        // it.
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
        // Hides the previous record's content until the new one arrives. mPaymentDetail is kept,
        // so the first load for the new ID is compared against the old record and may post a
        // refresh event.
        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("缴存详情");
        mRefreshLayout = (RefreshLayout) findViewById(R.id.gjj_payment_refresh_layout);
        // Both a pull gesture and autoRefresh reach the server through loadData.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mPaymentStatus = (TextView) findViewById(R.id.gjj_payment_status);
        mPaymentAmount = (TextView) findViewById(R.id.gjj_payment_amount);
        mPaymentRate = (TextView) findViewById(R.id.gjj_payment_rate);

        mPaymentRecordId = (TextView) findViewById(R.id.gjj_payment_recordid);
        mPaymentName = (TextView) findViewById(R.id.gjj_payment_name);
        mPaymentPhone = (TextView) findViewById(R.id.gjj_payment_phone);
        mPaymentIDCard = (TextView) findViewById(R.id.gjj_payment_idcard);
        mPaymentCensus = (TextView) findViewById(R.id.gjj_payment_census);
        mPaymentCensusType = (TextView) findViewById(R.id.gjj_payment_census_type);
        mPaymentCompany = (TextView) findViewById(R.id.gjj_payment_company);
        mPaymentCity = (TextView) findViewById(R.id.gjj_payment_city);
        mPaymentStartMonth = (TextView) findViewById(R.id.gjj_payment_start_month);
        mPaymentPeriod = (TextView) findViewById(R.id.gjj_payment_period);
        mPaymentInitial = (TextView) findViewById(R.id.gjj_payment_initial);
        mSSPaymentStartMonth = (TextView) findViewById(R.id.ss_payment_start_month);
        mSSPaymentPeriod = (TextView) findViewById(R.id.ss_payment_period);
        mSSPaymentInitial = (TextView) findViewById(R.id.ss_payment_initial);

        mPaymentPayBtn = (TextView) findViewById(R.id.gjj_payment_continue_pay);
        mPaymentPayBtn.setOnClickListener(this);
    }

    /**
     * Sets each section's visibility from its flag, clears every field, then fills them from the
     * record.
     */
    private void updatePaymentDetail(PaymentDetailData data) {
        if ("1".equals(data.getISPAYAF())) {//是否缴纳公积金，1缴存0不缴存
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.GONE);
        }
        if ("1".equals(data.getISPAYSI())) {//是否缴社保 1 缴存 0 不缴存
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.GONE);
        }

        // Clearing first means any field the record leaves unset cannot keep a value from an
        // earlier record. This covers census type when the property is neither "1" nor "2", and
        // each section whose flag is not "1".
        mPaymentStatus.setText("");
        mPaymentAmount.setText("");
        mPaymentRate.setText("");
        mPaymentRecordId.setText("");
        mPaymentName.setText("");
        mPaymentPhone.setText("");
        mPaymentIDCard.setText("");
        mPaymentCensus.setText("");
        mPaymentCensusType.setText("");
        mPaymentCompany.setText("");
        mPaymentCity.setText("");
        mPaymentStartMonth.setText("");
        mPaymentPeriod.setText("");
        mPaymentInitial.setText("");

        mSSPaymentStartMonth.setText("");
        mSSPaymentPeriod.setText("");
        mSSPaymentInitial.setText("");


        mPaymentStatus.setText(data.getCURRENTSTATUSNAME()
        );
        mPaymentAmount.setText(data.getAMOUNT());
        mPaymentRate.setText(data.getFEE());
        mPaymentRecordId.setText(data.getRECORDID());
        mPaymentName.setText(data.getPERSONALNAME());
        mPaymentPhone.setText(data.getPERSONALMOBILE());
        mPaymentIDCard.setText(data.getPERSONALIDCARDNO());
        mPaymentCensus.setText(data.getREGRESIDENCECITYNAME());
        // Only "1" and "2" map to a label; any other value, including null, leaves the field
        // blank.
        if ("1".equals(data.getREGRESIDENCEPROPERTY())) {
            mPaymentCensusType.setText("(城镇户口)");
        } else if ("2".equals(data.getREGRESIDENCEPROPERTY())) {
            mPaymentCensusType.setText("(农村户口)");
        }
        mPaymentCompany.setText(data.getPERSONALCOMPANY());
        mPaymentCity.setText(data.getTOCITYNAME());

        // Section fields are filled only when their section was made visible above.
        if ("1".equals(data.getISPAYAF())) {
            mPaymentStartMonth.setText(data.getAFSTARTMONTY());
            mPaymentPeriod.setText(data.getAFEXCUTEMONTHS());
            mPaymentInitial.setText(data.getAFBASENUMBER());
        }
        if ("1".equals(data.getISPAYSI())) {
            mSSPaymentStartMonth.setText(data.getSISTARTMONTY());
            mSSPaymentPeriod.setText(data.getSIEXCUTEMONTHS());
            mSSPaymentInitial.setText(data.getSIBASENUMBER());
        }

        // The pay button shows only for "待支付" and "支付失败". A record that loadData relabelled
        // "支付完成待处理" therefore hides it.
        if ("待支付".equals(data.getCURRENTSTATUSNAME()) || "支付失败".equals(data.getCURRENTSTATUSNAME())) {
            mPaymentPayBtn.setVisibility(View.VISIBLE);
        } else {
            mPaymentPayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With no network it only stops the refresh indicator; no request is sent and the views are
     * left unchanged.
     */
    private void loadData() {
        if (!isNetConneted()) {
            mRefreshLayout.refreshComplete(null);
        } else {
            FormEncodingBuilder paramApi = new FormEncodingBuilder();
            paramApi.add("recordId", mRecordId);

            OkhttpUtils.postRequest(this, Config.URL_ORDER_DETAIL_PAYMENT, paramApi,
                    new CyHttpInterface() {

                        @Override
                        public void postResult(RequestMsg msg) {
                            // Stops the indicator first, so it ends whatever the outcome below.
                            mRefreshLayout.refreshComplete(null);
                            // Code 1 is success. Any other code shows the server's description or,
                            // if that is empty, the generic error toast, and leaves the current
                            // content untouched.
                            if (msg.getCode() == 1) {
                                try {
                                    JSONObject resultobj = msg.getResult();
                                    // getJSONObject throws JSONException when "results" is absent;
                                    // the catch below turns that into the generic toast.
                                    JSONObject detailObj = resultobj.getJSONObject("results");
                                    Gson gson = new Gson();
                                    PaymentDetailData detailData = gson.fromJson(detailObj.toString(), PaymentDetailData.class);
                                    if (null != detailData) {
                                        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.VISIBLE);
                                        // Example: record 42 comes back "待支付" and a non-empty
                                        // value is stored under LOCAL_SUCCESS_RECORD_ID_42, so the
                                        // record is shown as "支付完成待处理" and the pay button is
                                        // hidden.
                                        if ("待支付".equals(detailData.getCURRENTSTATUSNAME())) {
                                            if (!TextUtils.isEmpty(Utility.getSpData(PaymentDetailActivity.this, LOCAL_SUCCESS_RECORD_ID_ + detailData.getRECORDID()))) {
                                                detailData.setCURRENTSTATUSNAME("支付完成待处理");
                                            }
                                        }

                                        // Needs a previous record with a non-empty status, so the
                                        // first load on this screen never posts. Example: previous
                                        // status "待支付", new status after the override above
                                        // "支付完成待处理", so the event is posted and the records list
                                        // can reload. TextUtils.equals lets either amount be null.
                                        if (null != mPaymentDetail
                                                && !TextUtils.isEmpty(mPaymentDetail.getCURRENTSTATUSNAME())) {
                                            if (!mPaymentDetail.getCURRENTSTATUSNAME().equals(detailData.getCURRENTSTATUSNAME())
                                                    || !TextUtils.equals(mPaymentDetail.getAMOUNT(), detailData.getAMOUNT())
                                                    ) {
                                                LormevioFund.getEventBus().post(new PaymentRecordsRefreshEvent());
                                            }
                                        }
                                        // Stored before the views are updated, so onClick works
                                        // from the same record that is on screen.
                                        mPaymentDetail = detailData;
                                        updatePaymentDetail(mPaymentDetail);
                                    } else {
                                        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    // Parse and other failures get the same generic toast; the
                                    // previously shown content stays.
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                } catch (Exception exp) {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                }
                            } else if (TextUtils.isEmpty(msg.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(msg.getDesc());
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_continue_pay:
                // An empty or null pay page URL shows a toast instead of opening anything.
                if (!TextUtils.isEmpty(mPaymentDetail.getPAYPAGEURL())) {
                    // With DEBUG set, a non-cancelable dialog first shows the document number.
                    // Pressing its button copies the number, then opens the same page as the
                    // release branch.
                    if (DEBUG) {
                        new AlertDialog.Builder(PaymentDetailActivity.this)
                                .setTitle("亲亲小保订单编号(临时使用)")
                                .setMessage(mPaymentDetail.getDOCNO())
                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Below Honeycomb the text-package ClipboardManager is
                                        // used; from Honeycomb on, the content ClipboardManager
                                        // gets a plain-text ClipData labelled "docNo".
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            cmb.setText(mPaymentDetail.getDOCNO());
                                        } else {
                                            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            ClipData clipData = ClipData.newPlainText("docNo", mPaymentDetail.getDOCNO());
                                            cmb.setPrimaryClip(clipData);
                                        }
                                        showToast("复制成功");
                                        try {
                                            // Each query value is URL-encoded as UTF-8, so the
                                            // nested fail and succ URLs, which carry their own
                                            // "?recordId=", stay single values. The record ID is
                                            // appended to those inner URLs as is, before encoding.
                                            WebActivity.startQQXBWebActivity(PaymentDetailActivity.this,
                                                    "继续支付",
                                                    mPaymentDetail.getPAYPAGEURL(),
                                                    ("docNo=" + URLEncoder.encode(mPaymentDetail.getDOCNO(), "UTF-8") + "&notify=" + URLEncoder.encode(mPaymentDetail.getNOTIFY(), "UTF-8") +
                                                            "&fail=" + URLEncoder.encode("http://gjj.payment.example/user/qqxb_fail.go?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8") +
                                                            "&succ=" + URLEncoder.encode("http://gjj.payment.example/user/qqxb_success.go?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8"))
                                            );
                                        } catch (UnsupportedEncodingException e) {
                                        }
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        // Same page and query string as the debug branch, opened straight away
                        // without the dialog.
                        try {
                            WebActivity.startQQXBWebActivity(PaymentDetailActivity.this,
                                    "继续支付",
                                    mPaymentDetail.getPAYPAGEURL(),
                                    "docNo=" + URLEncoder.encode(mPaymentDetail.getDOCNO(), "UTF-8") + "&notify=" + URLEncoder.encode(mPaymentDetail.getNOTIFY(), "UTF-8") +
                                            "&fail=" + URLEncoder.encode("http://gjj.payment.example/user/qqxb_fail.go?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8") +
                                            "&succ=" + URLEncoder.encode("http://gjj.payment.example/user/qqxb_success.go?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8")
                            );
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                } else {
                    // Reached when the stored record has no pay page URL.
                    showToast("找不到支付链接");
                }
                break;
        }
    }
}
