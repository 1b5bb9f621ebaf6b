/*
 * Second payment step. onCreate reads PaymentBasicInfoData from the intent, and initSide sets up
 * the housing fund side and the social insurance side. Calculating and submitting both go through
 * buildPaymentForm, which checks each checked side with addSide and returns null at the first
 * error. A successful calculation sets mCalculated, which enables submit; any change to a check
 * box, base, month count or start month clears it again through inputChanged. A successful submit
 * posts PaymentStepFinishEvent, opens the pay page when the order has one, and finishes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.PaymentDetailData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.utils.Config;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 公积金安心缴界面第二页
 * The user picks what to pay (housing fund, social insurance or both), the base within the range
 * step 1 got from the server, the start month among the allowed ones and the number of months. The
 * server calculates amount and fee; submitting creates the order, closes step 1 through
 * PaymentStepFinishEvent and opens the order's pay page.
 */
public class PaymentStep2Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PaymentStep2Activity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Extra key written by getStartIntent and read back in onCreate.
     */
    private static final String PAYMENT_BASIC_INFO_PARAM = "PAYMENT_BASIC_INFO_PARAM";

    /**
     * Return addresses handed to the pay page, the same as PaymentDetailActivity's continue-pay.
     */
    private static final String PAY_FAIL_URL = "http://gjj.payment.example/user/qqxb_fail.go?recordId=";
    /**
     * openPayPage appends the order's RECORDID to each address.
     */
    private static final String PAY_SUCCESS_URL = "http://gjj.payment.example/user/qqxb_success.go?recordId=";

    private PaymentBasicInfoData mBasicInfo;

    // 公积金、社保两项的：是否缴存、基数、起缴月份、月数
    private CheckBox mAFCheck, mSICheck;
    private EditText mAFBase, mSIBase;
    private TextView mAFStartMonth, mSIStartMonth;
    private EditText mAFMonths, mSIMonths;
    // 计算结果
    private TextView mAmount, mFee;
    private TextView mSubmitBtn;
    private ListPickerDialog<PaymentMonthItem> mAFMonthDialog, mSIMonthDialog;

    /**
     * True while the shown amount and fee belong to the current inputs. Any change clears it, and
     * submitting needs it.
     */
    private boolean mCalculated;

    /**
     * Builds the intent that carries the server's basic data together with the user info of step 1.
     */
    public static Intent getStartIntent(Context context, PaymentBasicInfoData basicData) {
        Intent intent = new Intent(context, PaymentStep2Activity.class);
        intent.putExtra(PAYMENT_BASIC_INFO_PARAM, basicData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, which uses it throughout.
        mBasicInfo = (PaymentBasicInfoData) getIntent().getSerializableExtra(PAYMENT_BASIC_INFO_PARAM);
        setContentView(R.layout.activity_payment_step2);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.payment_step2_title));

        // The summary string takes name, ID card, phone, payment city and census, in that order.
        PaymentBasicInfoData.PaymentUserInfo userInfo = mBasicInfo.getUserInfo();
        ((TextView) findViewById(R.id.payment_step2_user)).setText(getString(R.string.payment_step2_user,
                userInfo.getUserName(), userInfo.getUserIdCard(), userInfo.getUserPhone(),
                userInfo.getPaymentCityName(), userInfo.getUserCensusName()));

        mAFCheck = (CheckBox) findViewById(R.id.payment_af_check);
        mAFBase = (EditText) findViewById(R.id.payment_af_base);
        mAFStartMonth = (TextView) findViewById(R.id.payment_af_start_month);
        mAFMonths = (EditText) findViewById(R.id.payment_af_months);
        mSICheck = (CheckBox) findViewById(R.id.payment_si_check);
        mSIBase = (EditText) findViewById(R.id.payment_si_base);
        mSIStartMonth = (TextView) findViewById(R.id.payment_si_start_month);
        mSIMonths = (EditText) findViewById(R.id.payment_si_months);
        mAmount = (TextView) findViewById(R.id.payment_amount);
        mFee = (TextView) findViewById(R.id.payment_fee);
        mSubmitBtn = (TextView) findViewById(R.id.payment_submit_btn);
        mSubmitBtn.setOnClickListener(this);
        findViewById(R.id.payment_calc_btn).setOnClickListener(this);

        // A side the server does not offer for this city and census is hidden and never sent.
        mAFMonthDialog = initSide(mBasicInfo.getIsAFAvailable() == 1, R.id.payment_af_layout, mAFCheck, mAFBase,
                mAFStartMonth, mAFMonths, mBasicInfo.getAfMinNumber(), mBasicInfo.getAfMaxNumber(),
                mBasicInfo.getAfAllowStartMonth());
        // A side shows only when its availability flag is exactly 1; any other value hides it and
        // leaves its box unchecked.
        mSIMonthDialog = initSide(mBasicInfo.getIsSIAvailable() == 1, R.id.payment_si_layout, mSICheck, mSIBase,
                mSIStartMonth, mSIMonths, mBasicInfo.getSiMinNumber(), mBasicInfo.getSiMaxNumber(),
                mBasicInfo.getSiAllowStartMonth());
        // Start months are chosen by tapping, not typed; onClick opens the matching picker.
        mAFStartMonth.setOnClickListener(this);
        mSIStartMonth.setOnClickListener(this);
        // mCalculated is still false at this point, so submit starts disabled.
        refreshSubmit();
    }

    /**
     * Sets up one side: visibility, the base hint with the server's range, the start-month picker
     * of the allowed months, and the listeners that drop a calculation once an input changes.
     */
    private ListPickerDialog<PaymentMonthItem> initSide(boolean available, int layoutId, CheckBox check,
                                                        EditText base, final TextView startMonth, EditText months,
                                                        double min, double max, List<String> allowMonths) {
        findViewById(layoutId).setVisibility(available ? View.VISIBLE : View.GONE);
        // Set before the check listener is attached below, so this first state does not call
        // inputChanged.
        check.setChecked(available);
        // The range is formatted with formatNumber: min 1500 and max 20000 show as "1500" and
        // "20000", and 1500.5 shows as "1500.50".
        base.setHint(getString(R.string.payment_step2_base_hint, formatNumber(min), formatNumber(max)));

        ListPickerDialog<PaymentMonthItem> dialog = new ListPickerDialog<>(this);
        dialog.setTitle(getString(R.string.payment_step2_start_month));
        ArrayList<PaymentMonthItem> items = new ArrayList<>();
        // A null list of allowed months leaves the picker empty instead of failing.
        if (allowMonths != null) {
            for (String month : allowMonths) {
                items.add(new PaymentMonthItem(month));
            }
        }
        dialog.setItemsData(items);
        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<PaymentMonthItem>() {
            @Override
            public void onListPickerChanged(View view, PaymentMonthItem selectedItem) {
                // The text view is the only place the choice is kept; addSide reads it back from
                // there.
                startMonth.setText(selectedItem.getItemContent());
                inputChanged();
            }
        });

        // One watcher serves both the base field and the months field; only afterTextChanged does
        // anything.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputChanged();
            }
        };
        base.addTextChangedListener(watcher);
        months.addTextChangedListener(watcher);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inputChanged();
            }
        });
        return dialog;
    }

    /**
     * 输入变化后原计算结果作废
     */
    private void inputChanged() {
        // The shown amount and fee are cleared together with the flag, so figures for older inputs
        // never stay on screen.
        mCalculated = false;
        mAmount.setText("");
        mFee.setText("");
        refreshSubmit();
    }

    /**
     * The submit button works only after a calculation for the current inputs: otherwise taps do
     * not reach onClick.
     */
    private void refreshSubmit() {
        // With clickable false, taps never reach onClick; the colour and background only show the
        // state.
        mSubmitBtn.setClickable(mCalculated);
        if (mCalculated) {
            mSubmitBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mSubmitBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mSubmitBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
            mSubmitBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
        }
    }

    /**
     * Checks the inputs and builds the form calculateAllFee.go and submitOrder.go both take. Shows
     * what is wrong and returns null when an input does not fit the server's rules.
     */
    private FormEncodingBuilder buildPaymentForm() {
        // the check box of a side the server does not offer is hidden and unchecked
        boolean payAF = mAFCheck.isChecked();
        boolean paySI = mSICheck.isChecked();
        // With neither box checked, nothing is sent. A hidden side is never checked, so at least
        // one offered side must be chosen.
        if (!payAF && !paySI) {
            showToast(getString(R.string.payment_step2_choose_item));
            return null;
        }
        PaymentBasicInfoData.PaymentUserInfo userInfo = mBasicInfo.getUserInfo();
        FormEncodingBuilder form = new FormEncodingBuilder();
        // The server reads these fields for both the calculation and the order; the personal
        // fields are added only in submitOrder.
        form.add("tocity", userInfo.getPaymentCityId());
        form.add("regResidenceCityId", userInfo.getUserCensusArea());
        form.add("regResidenceProperty", userInfo.getUserCensusType());
        // The flag goes in even for a side that is not paid ("0"); that side's fields are added
        // only when it is paid.
        form.add("isPayAF", payAF ? "1" : "0");
        if (payAF && !addSide(form, "af", getString(R.string.payment_step2_af), mAFBase, mAFStartMonth, mAFMonths,
                mBasicInfo.getAfMinNumber(), mBasicInfo.getAfMaxNumber())) {
            return null;
        }
        form.add("isPaySI", paySI ? "1" : "0");
        // The social insurance side is checked only after the fund side passes, so the user sees
        // one error at a time.
        if (paySI && !addSide(form, "si", getString(R.string.payment_step2_si), mSIBase, mSIStartMonth, mSIMonths,
                mBasicInfo.getSiMinNumber(), mBasicInfo.getSiMaxNumber())) {
            return null;
        }
        return form;
    }

    private boolean addSide(FormEncodingBuilder form, String prefix, String sideName, EditText baseView,
                            TextView startMonthView, EditText monthsView, double min, double max) {
        // The trimmed text is both checked and sent, so the server gets exactly the digits that
        // passed the range check.
        String baseStr = baseView.getText().toString().trim();
        double base;
        try {
            base = Double.parseDouble(baseStr);
        } catch (NumberFormatException e) {
            // Empty or non-numeric text becomes -1, which is below any minimum of 0 or more.
            // Example: "" against min 1500 shows the range toast.
            base = -1;
        }
        // Both bounds are inclusive: a base of 20000 with max 20000 passes.
        if (base < min || base > max) {
            showToast(getString(R.string.payment_step2_base_range, sideName, formatNumber(min), formatNumber(max)));
            baseView.requestFocus();
            return false;
        }
        String startMonth = startMonthView.getText().toString();
        if (TextUtils.isEmpty(startMonth)) {
            showToast(getString(R.string.payment_step2_choose_month, sideName));
            return false;
        }
        int months;
        try {
            months = Integer.parseInt(monthsView.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text becomes 0 and fails the check below; no upper limit is
            // applied here.
            months = 0;
        }
        if (months < 1) {
            showToast(getString(R.string.payment_step2_input_months, sideName));
            monthsView.requestFocus();
            return false;
        }
        // The prefix picks the server's field names: "af" gives afBaseNumber, afStartMonth and
        // afExcuteMonths.
        form.add(prefix + "BaseNumber", baseStr);
        form.add(prefix + "StartMonth", startMonth);
        form.add(prefix + "ExcuteMonths", String.valueOf(months));
        return true;
    }

    /*
     * 计算缴存金额和服务费
     */
    private void calculateFee() {
        FormEncodingBuilder form = buildPaymentForm();
        // The form is checked before the network, so input errors show even when offline.
        if (form == null || !checkNetwork()) {
            return;
        }
        showDialog();
        OkhttpUtils.postRequest(this, Config.URL_CALC_COST_PAYMENT, form, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Dismissed first, so every return path below leaves the dialog closed.
                dismissDialog();
                if (result.getCode() != 1) {
                    showError(result);
                    return;
                }
                // optJSONObject gives null when "results" is missing or is not an object; that
                // case gets the generic error toast.
                JSONObject fee = result.getResult().optJSONObject("results");
                if (fee == null) {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                    return;
                }
                // optString gives "" for a missing key, so a missing figure shows as blank.
                mAmount.setText(fee.optString("AMOUNT"));
                mFee.setText(fee.optString("FEE"));
                // This is the only place the flag is set, and that enables submit.
                mCalculated = true;
                refreshSubmit();
            }
        });
    }

    /*
     * 提交订单，成功后关闭前面的步骤并打开支付页面
     */
    private void submitOrder() {
        // The form is built again from the current inputs; submit is only clickable while they
        // match the last calculation.
        FormEncodingBuilder form = buildPaymentForm();
        if (form == null || !checkNetwork()) {
            return;
        }
        PaymentBasicInfoData.PaymentUserInfo userInfo = mBasicInfo.getUserInfo();
        // Personal details from step 1 are added only to the order, not to the calculation.
        form.add("personalName", userInfo.getUserName());
        form.add("personalIdCardNo", userInfo.getUserIdCard());
        form.add("personalMobile", userInfo.getUserPhone());
        form.add("personalCompany", userInfo.getUserCompanyName());
        showDialog();
        OkhttpUtils.postRequest(this, Config.URL_SUBMIT_ORDER_PAYMENT, form, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() != 1) {
                    showError(result);
                    return;
                }
                JSONObject orderObj = result.getResult().optJSONObject("results");
                PaymentDetailData order = orderObj == null ? null
                        : new Gson().fromJson(orderObj.toString(), PaymentDetailData.class);
                // An order without RECORDID counts as failed, because both return addresses need
                // it.
                if (order == null || TextUtils.isEmpty(order.getRECORDID())) {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                    return;
                }
                // The order exists now: the earlier step closes, and the order is paid on the
                // partner's page (or later from its detail).
                LormevioFund.getEventBus().post(new PaymentStepFinishEvent());
                // With no pay page address the order still stands and the screen still closes;
                // only a toast tells the user.
                if (TextUtils.isEmpty(order.getPAYPAGEURL())) {
                    showToast(getString(R.string.payment_step2_no_pay_url));
                } else {
                    openPayPage(order);
                }
                // Finishes in both branches, since the order has been created either way.
                finish();
            }
        });
    }

    private void openPayPage(PaymentDetailData order) {
        try {
            // Every value is URL-encoded on its own, so "&" or "=" inside a value cannot split the
            // query. The record id is appended before encoding, so each address arrives whole.
            WebActivity.startQQXBWebActivity(this, getString(R.string.payment_step2_pay_title), order.getPAYPAGEURL(),
                    "docNo=" + URLEncoder.encode(order.getDOCNO(), "UTF-8")
                            + "&notify=" + URLEncoder.encode(order.getNOTIFY(), "UTF-8")
                            + "&fail=" + URLEncoder.encode(PAY_FAIL_URL + order.getRECORDID(), "UTF-8")
                            + "&succ=" + URLEncoder.encode(PAY_SUCCESS_URL + order.getRECORDID(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    private boolean checkNetwork() {
        if (!isNetConneted()) {
            // The BaseActivity overload that takes a string resource id.
            showToast(R.string.gjj_network_not_connected);
            return false;
        }
        return true;
    }

    private void showError(RequestMsg result) {
        if (TextUtils.isEmpty(result.getDesc())) {
            showToast(getString(R.string.gjj_friendly_error_toast));
        } else {
            showToast(result.getDesc());
        }
    }

    private static String formatNumber(double value) {
        // Whole values print without decimals, e.g. 1500.0 gives "1500"; other values get two
        // decimals, e.g. 1500.5 gives "1500.50". Locale.US keeps the decimal point a dot.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_af_start_month:
                mAFMonthDialog.showDialog();
                break;
            case R.id.payment_si_start_month:
                mSIMonthDialog.showDialog();
                break;
            case R.id.payment_calc_btn:
                calculateFee();
                break;
            // Reached only while submit is clickable, which means after a calculation for the
            // current inputs.
            case R.id.payment_submit_btn:
                submitOrder();
                break;
        }
    }

    /**
     * One allowed start month in the picker.
     */
    public static class PaymentMonthItem implements IListPickerItem {
        /**
         * The month string exactly as the server listed it; it is shown in the picker and sent
         * back unchanged.
         */
        private String month;

        public PaymentMonthItem(String month) {
            this.month = month;
        }

        @Override
        public String getItemContent() {
            return month;
        }
    }
}
