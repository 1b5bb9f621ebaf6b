/*
 * Collects the details for a housing-fund payment request on one screen, remembers them in shared
 * preferences between visits, and hands a server-checked result to the next step. Stored values
 * are restored in initView, and every text change or picker result calls refreshSubmit, which
 * enables the next button only when all seven fields hold text. Tapping it runs submitData, which
 * validates the tagged picker items and the ID-card and phone formats. A worker thread then runs
 * two server calls in order, a phone-support check and then a basic-info fetch, each time waiting
 * on one shared AsyncToken for its callback's result. On success the fetch callback posts the
 * start of PaymentStep2Activity, and onDestroy writes the fields back to preferences and cancels
 * any pending token.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金安心缴界面第一页
 */
public class PaymentStep1Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PaymentStep1Activity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    /**
     * Preference keys for the seven remembered fields. The city, census-area and census-type
     * entries hold JSON of the selected item, or an empty string when none is chosen; the text
     * fields hold trimmed text.
     */
    private final static String LOCAL_PAYMENT_CITY_KEY = "LOCAL_PAYMENT_CITY_KEY";
    private final static String LOCAL_PAYMENT_NAME_KEY = "LOCAL_PAYMENT_NAME_KEY";
    private final static String LOCAL_PAYMENT_ID_CARD_KEY = "LOCAL_PAYMENT_ID_CARD_KEY";
    private final static String LOCAL_PAYMENT_PHONE_KEY = "LOCAL_PAYMENT_PHONE_KEY";
    private final static String LOCAL_PAYMENT_COMPANY_KEY = "LOCAL_PAYMENT_COMPANY_KEY";
    private final static String LOCAL_PAYMENT_CENSUS_KEY = "LOCAL_PAYMENT_CENSUS_KEY";
    private final static String LOCAL_PAYMENT_CENSUS_TYPE_KEY = "LOCAL_PAYMENT_CENSUS_TYPE_KEY";


    // 缴存城市selelct框
    private TextView mPaymentCity;
    // 姓名、身份证号、手机号、企业名称、户口所在地、户口性质 的选择框
    private EditText mName;
    private EditText mIDCard;
    private EditText mPhone;
    private EditText mCompanyName;
    /**
     * Both pickers keep the chosen item in the view's tag as well as showing its name; submitData
     * and saveBasicInfoToLocal read the tag, not the text, to get the ids.
     */
    private TextView mPaymentCensusArea;
    private TextView mCensusType;
    // 下一步按钮
    private TextView mNextBtn;
    // 户口性质选择器
    private ListPickerDialog<PaymentCensusTypeItem> mCensusTypeDialog;

    /**
     * Main-looper handler that the worker thread and the network callbacks use to run UI work,
     * such as closing the progress dialog or starting the next screen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Token for the submit flow in progress. A new submit or onDestroy cancels it, and the
     * callbacks then return early without storing a result.
     */
    private AsyncToken<Boolean> mBasicAsyncToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_step1);

        initView();
    }

    /**
     * Binds the views and seeds the stored phone with the logged-in number. It restores stored
     * values, attaches watchers that re-check the next button, and builds the census-type picker
     * with two fixed entries.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("公积金安心缴");

        mPaymentCity = (TextView) findViewById(R.id.payment_city);
        findViewById(R.id.payment_city_layout).setOnClickListener(this);
        mName = (EditText) findViewById(R.id.payment_name);
        mIDCard = (EditText) findViewById(R.id.payment_idcard);
        mPhone = (EditText) findViewById(R.id.payment_mobile_number);
        // The seed goes only into preferences and reaches mPhone when initBasicInfoFromLocal reads
        // the key below. Any non-empty phone already saved is kept as it is.
        if(TextUtils.isEmpty(Utility.getSpData(this, LOCAL_PAYMENT_PHONE_KEY,""))) {
            Utility.setSpData(this, LOCAL_PAYMENT_PHONE_KEY, LoginConfirmActivity.getLoginedMobileNo(this));
        }
        mCompanyName = (EditText) findViewById(R.id.payment_company_name);
        mPaymentCensusArea = (TextView) findViewById(R.id.payment_census_area);
        findViewById(R.id.payment_census_area_layout).setOnClickListener(this);
        mCensusType = (TextView) findViewById(R.id.payment_census_type);
        findViewById(R.id.payment_census_type_layout).setOnClickListener(this);
        mNextBtn = (TextView) findViewById(R.id.payment_next_btn);
        mNextBtn.setOnClickListener(this);

        // 添加输入监听，根据各项的输入刷新按钮的可点击和样式
        initBasicInfoFromLocal();
        // The name, phone and company watchers only re-check the button; they never change the
        // text.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        // Rebuilds the ID-card text on every change. It keeps digits and x/X, turning a lower-case
        // x into X, drops anything else, and adds a space when the built text reaches 6, 11 or 16
        // characters. For example, "11010519491231002x" becomes "110105 1949 1231 002X".
        mIDCard.addTextChangedListener(new android.text.TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                StringBuilder temp = new StringBuilder();
                for (char c : s.toString().toCharArray()) {
                    int length = temp.length();
                    // The length test comes before the character filter, so the space is added
                    // even when the current character is then rejected. The input's own grouping
                    // spaces fall on these positions and are dropped, so formatted text reformats
                    // to the same string.
                    if (length == 6 || length == 11 ||length == 16) {
                        temp.append(' ');
                    }
                    // 48 to 57 are the character codes of '0' to '9'.
                    if ((c >= 48 && c <= 57) || c == 'x'|| c == 'X') {
                        if(c == 'x'){
                            temp.append('X');
                        }else {
                            temp.append(c);
                        }
                    }
                }
                // Removes a space left at the end. For example, deleting the seventh digit leaves
                // "110105 ", which becomes "110105".
                if (temp.length() > 0 && temp.charAt(temp.length() - 1) == ' ') {
                    temp.deleteCharAt(temp.length() - 1);
                }
                // Replacing the Editable calls this watcher again. That pass builds the same
                // string, so the equality check stops further replacing; refreshSubmit runs in
                // both passes.
                if (!s.toString().equals(temp.toString())) {
                    s.replace(0, s.length(), temp);
                }
                refreshSubmit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mCompanyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });

        // 初始化户口类型的选择窗口
        mCensusTypeDialog = new ListPickerDialog<>(this);
        mCensusTypeDialog.setTitle("户口性质");
        mCensusTypeDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<PaymentCensusTypeItem>() {
            @Override
            public void onListPickerChanged(View view, PaymentCensusTypeItem selectedItem) {
                mCensusType.setText(selectedItem.getTypeName());
                mCensusType.setTag(selectedItem);
                refreshSubmit();
            }
        });
        // The ids "1" and "2" are what getBasicPaymentInfo later sends as regResidenceProperty.
        ArrayList<PaymentCensusTypeItem> censusTypeDataList = new ArrayList<>();
        censusTypeDataList.add(new PaymentCensusTypeItem("1", "城镇户口"));
        censusTypeDataList.add(new PaymentCensusTypeItem("2", "农村户口"));
        mCensusTypeDialog.setItemsData(censusTypeDataList);

        // The button starts unclickable. The initBasicInfoFromLocal call below ends with
        // refreshSubmit, which enables it if every restored field has text.
        mNextBtn.setClickable(false);
        initBasicInfoFromLocal();
    }

    /**
     * Writes each field under its key. A picker is saved as JSON of its tagged item, or as an
     * empty string when there is no tag, so a cleared choice overwrites an older one. Text is
     * trimmed only at the ends, so the ID card keeps its grouping spaces.
     */
    private void saveBasicInfoToLocal() {
        PaymentCityData.PaymentCityItem paymentCityItem = (PaymentCityData.PaymentCityItem) mPaymentCity.getTag();
        if(paymentCityItem != null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CITY_KEY, Utility.objToJsonString(paymentCityItem));
        }else {
            Utility.setSpData(this, LOCAL_PAYMENT_CITY_KEY, "");
        }
        String name = mName.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_NAME_KEY, name);
        String idCard = mIDCard.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_ID_CARD_KEY, idCard);
        String phone = mPhone.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_PHONE_KEY, phone);
        String company = mCompanyName.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_COMPANY_KEY, company);

        PaymentCityData.PaymentCityItem paymentCensusItem = (PaymentCityData.PaymentCityItem) mPaymentCensusArea.getTag();
        if(paymentCensusItem != null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_KEY, Utility.objToJsonString(paymentCensusItem));
        }else {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_KEY, "");
        }
        PaymentCensusTypeItem censusTypeItem = (PaymentCensusTypeItem) mCensusType.getTag();
        if(censusTypeItem != null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY, Utility.objToJsonString(censusTypeItem));
        }else{
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY, "");
        }
    }

    /**
     * Reverses saveBasicInfoToLocal. Text fields are restored with the cursor placed at the end.
     * For each picker the stored JSON is parsed; an empty value, or one that parses to null,
     * leaves the view blank and untagged, so a picker's text and tag always change together. It
     * ends with refreshSubmit so the button matches the restored state.
     */
    private void initBasicInfoFromLocal() {
        String paymentCityStr = Utility.getSpData(this, LOCAL_PAYMENT_CITY_KEY);
        if(!TextUtils.isEmpty(paymentCityStr)) {
            PaymentCityData.PaymentCityItem paymentCityItem = Utility.jsonStringToObj(PaymentCityData.PaymentCityItem.class, paymentCityStr);
            if(paymentCityItem != null){
                mPaymentCity.setText(paymentCityItem.getCityName());
                mPaymentCity.setTag(paymentCityItem);
            }else {
                mPaymentCity.setText("");
                mPaymentCity.setTag(null);
            }
        }else {
            mPaymentCity.setText("");
            mPaymentCity.setTag(null);
        }
        String nameStr = Utility.getSpData(this, LOCAL_PAYMENT_NAME_KEY);
        mName.setText(nameStr);
        if(!TextUtils.isEmpty(nameStr)){
            mName.setSelection(nameStr.length());
        }
        String idCardStr = Utility.getSpData(this, LOCAL_PAYMENT_ID_CARD_KEY);
        mIDCard.setText(idCardStr);
        if(!TextUtils.isEmpty(idCardStr)){
            mIDCard.setSelection(idCardStr.length());
        }
        String phoneStr = Utility.getSpData(this, LOCAL_PAYMENT_PHONE_KEY);
        mPhone.setText(phoneStr);
        if(!TextUtils.isEmpty(phoneStr)){
            mPhone.setSelection(phoneStr.length());
        }
        String companyStr = Utility.getSpData(this, LOCAL_PAYMENT_COMPANY_KEY);
        mCompanyName.setText(companyStr);
        if(!TextUtils.isEmpty(companyStr)){
            mCompanyName.setSelection(companyStr.length());
        }
        String paymentCensusStr = Utility.getSpData(this, LOCAL_PAYMENT_CENSUS_KEY);
        if(!TextUtils.isEmpty(paymentCensusStr)) {
            PaymentCityData.PaymentCityItem paymentCensusItem = Utility.jsonStringToObj(PaymentCityData.PaymentCityItem.class, paymentCensusStr);
            if(paymentCensusItem != null) {
                mPaymentCensusArea.setText(paymentCensusItem.getCityName());
                mPaymentCensusArea.setTag(paymentCensusItem);
            }else{
                mPaymentCensusArea.setText("");
                mPaymentCensusArea.setTag(null);
            }
        }else {
            mPaymentCensusArea.setText("");
            mPaymentCensusArea.setTag(null);
        }
        String paymentCensusTypeStr = Utility.getSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY);
        if(!TextUtils.isEmpty(paymentCensusTypeStr)) {
            PaymentCensusTypeItem paymentCensusTypeItem = Utility.jsonStringToObj(PaymentCensusTypeItem.class, paymentCensusTypeStr);
            if(paymentCensusTypeItem != null){
                mCensusType.setText(paymentCensusTypeItem.getTypeName());
                mCensusType.setTag(paymentCensusTypeItem);
            }else {
                mCensusType.setText("");
                mCensusType.setTag(null);
            }
        }else {
            mCensusType.setText("");
            mCensusType.setTag(null);
        }


        refreshSubmit();
    }

    /**
     * Both city pickers return a PaymentCityItem under the "PaymentCityItem" extra, and the
     * request code decides whether it fills the deposit city or the census area. Only the request
     * code and the presence of data and extra are checked; if either is missing, the field stays
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PaymentCitiesActivity.PAYMENT_CITY_SELECTED_CODE) {
            // 选择缴存城市的返回
            if (data != null) {
                PaymentCityData.PaymentCityItem entity = (PaymentCityData.PaymentCityItem) data.getSerializableExtra("PaymentCityItem");
                if (entity != null) {
                    mPaymentCity.setText(entity.getCityName());
                    mPaymentCity.setTag(entity);
                    refreshSubmit();
                }
            }
        } else if (requestCode == PaymentCitiesActivity.PAYMENT_CENSUS_AREA_CODE) {
            // 选择户口所在地的返回
            if (data != null) {
                PaymentCityData.PaymentCityItem entity = (PaymentCityData.PaymentCityItem) data.getSerializableExtra("PaymentCityItem");
                if (entity != null) {
                    mPaymentCensusArea.setText(entity.getCityName());
                    mPaymentCensusArea.setTag(entity);
                    refreshSubmit();
                }
            }
        }
    }

    /**
     * 刷新提交按钮，根据各输入框是否有值
     */
    private void refreshSubmit() {
        // Only checks that each trimmed text is non-empty. Picker ids and the ID-card and phone
        // formats are validated later in submitData. The disabled state also changes the
        // background and text colour.
        if (TextUtils.isEmpty(mPaymentCity.getText().toString().trim())
                || TextUtils.isEmpty(mName.getText().toString().trim())
                || TextUtils.isEmpty(mIDCard.getText().toString().trim())
                || TextUtils.isEmpty(mPhone.getText().toString().trim())
                || TextUtils.isEmpty(mCompanyName.getText().toString().trim())
                || TextUtils.isEmpty(mPaymentCensusArea.getText().toString().trim())
                || TextUtils.isEmpty(mCensusType.getText().toString().trim())
                ) {
            mNextBtn.setClickable(false);
            mNextBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mNextBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            mNextBtn.setClickable(true);
            mNextBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mNextBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }

    /**
     * 校验输入并获取公积金账户基础信息
     */
    private void submitData() {
        // 先做数据合法性校验
        // 检测缴存城市
        PaymentCityData.PaymentCityItem cityId = (PaymentCityData.PaymentCityItem) mPaymentCity.getTag();
        // The checks run in a fixed order: deposit city tag, ID card, phone, census-area tag,
        // census-type tag. The first failure stops with a toast; for the ID card and phone it also
        // puts an error on the field and focuses it. A tag without a city or type id counts as not
        // chosen.
        if(cityId != null && !TextUtils.isEmpty(cityId.getCityId())) {
            String name = mName.getText().toString().trim();
            // 检测身份证号
            String idcard = mIDCard.getText().toString().replace(" ","");
            if (!Utility.checkIDcard(idcard)) {
                showToast("身份证号码格式不正确");
                mIDCard.setError("身份证号码格式不正确");
                mIDCard.requestFocus();
            } else {
                // 检测手机号
                final String phone = mPhone.getText().toString().trim();
                if (!Utility.checkIsPhoneNumber(phone)) {
                    showToast("手机号格式不正确");
                    mPhone.setError("手机号格式不正确");
                    mPhone.requestFocus();
                } else {
                    String companyName = mCompanyName.getText().toString().trim();
                    PaymentCityData.PaymentCityItem censusArea = (PaymentCityData.PaymentCityItem) mPaymentCensusArea.getTag();
                    if(censusArea != null && !TextUtils.isEmpty(censusArea.getCityId())) {
                        PaymentCensusTypeItem censusType = (PaymentCensusTypeItem) mCensusType.getTag();
                        if(censusType != null && !TextUtils.isEmpty(censusType.getTypeId())) {
                            // 通过校验，先检查手机号是否可用
                            final PaymentBasicInfoData.PaymentUserInfo userInfo = new PaymentBasicInfoData.PaymentUserInfo();
                            // The display names join province and city name with no separator,
                            // while the stored ids are the city ids alone.
                            userInfo.setPaymentCityName(cityId.getProvinceName() + cityId.getCityName());
                            userInfo.setPaymentCityId(cityId.getCityId());
                            userInfo.setUserName(name);
                            userInfo.setUserIdCard(idcard);
                            userInfo.setUserPhone(phone);
                            userInfo.setUserCompanyName(companyName);
                            userInfo.setUserCensusName(censusArea.getProvinceName() +censusArea.getCityName());
                            userInfo.setUserCensusArea(censusArea.getCityId());
                            userInfo.setUserCensusType(censusType.getTypeId());
                            // Cancelling the old token makes its pending callbacks return early.
                            // The new token is copied into a final local, so the worker keeps its
                            // own token even if a later submit or onDestroy replaces or clears the
                            // field.
                            if (mBasicAsyncToken != null) {
                                mBasicAsyncToken.cancel();
                                mBasicAsyncToken = null;
                            }
                            mBasicAsyncToken = new AsyncToken<>();
                            final AsyncToken<Boolean> token = mBasicAsyncToken;
                            showDialog();
                            // The worker does the blocking waits off the main thread. It starts
                            // the phone check and waits; only if that result is true does it start
                            // the basic-info request and wait again.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    checkPhoneIsSupport(token,phone);
                                    // Waits until the phone check callback has stored a result (it
                                    // may have done so before this thread gets here). If the thread
                                    // is interrupted, it only closes the progress dialog and
                                    // abandons the flow.
                                    synchronized (token) {
                                        try {
                                            token.awaitResult();
                                        } catch (InterruptedException e) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissDialog();
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    // A cancelled token means a newer submit or onDestroy took
                                    // over, so the worker only closes the dialog.
                                    if (token.isCanceled()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                            }
                                        });
                                    } else {
                                        // A false result means the callback has already shown a
                                        // toast, so only the dialog is closed here.
                                        boolean isSupport =token.getResult();
                                        if(!isSupport){
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissDialog();
                                                }
                                            });
                                        }else {
                                            // 请求信息
                                            // The phone check's result is cleared, so the wait below
                                            // lasts until this request's callback stores its own.
                                            token.setResult(null);
                                            // Arguments are, in order, the census-area city id,
                                            // the census type id and the deposit city id.
                                            // censusArea, censusType and cityId are effectively
                                            // final locals from submitData.
                                            getBasicPaymentInfo(token, censusArea.getCityId(), censusType.getTypeId(), cityId.getCityId(), userInfo);
                                            synchronized (token) {
                                                try {
                                                    token.awaitResult();
                                                } catch (InterruptedException e) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissDialog();
                                                        }
                                                    });
                                                    return;
                                                }
                                            }
                                            if (token.isCanceled()) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissDialog();
                                                    }
                                                });
                                            } else {
                                                // False here means the request failed and the
                                                // callback has already shown a toast. True means the
                                                // callback stored its result, which it does before
                                                // parsing the response.
                                                if (!token.getResult()) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissDialog();
                                                        }
                                                    });
                                                } else {
                                                    dismissDialog();
                                                }
                                            }
                                        }
                                    }
                                }
                            }).start();

                        }else{
                            showToast("请选择户口性质");
                        }
                    }else{
                        showToast("请选择户口所在地");
                    }
                }
            }
        } else {
            showToast("请选择缴存城市");
        }
    }

    /*
     * 检测手机号是否支持代缴业务
     */
    private void checkPhoneIsSupport(final AsyncToken<Boolean> token,final String phoneNum) {
        // Posts the number as personalMobile. Code 1 stores true; any other code shows a toast and
        // stores false. When the token is cancelled, no result is stored.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("personalMobile", phoneNum);
        OkhttpUtils.postRequest(this, Config.URL_CHECK_PHONE_SPPORT_PAYMENT, formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                if (token.isCanceled())
                    return;

                // Any code other than 1 fails. An empty desc gets the generic error text; a
                // non-empty desc gets a fixed "phone not supported" message instead of the
                // server's text.
                if (result.getCode() != 1) { //请求失败
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast("很抱歉，您的手机号码不支持代缴业务，请更换手机号");
                    }
                    token.setResult(false);
                } else { //请求成功
                    token.setResult(true);
                }
            }
        });
    }

    /*
     * 获取代缴基础信息
     */
    private void getBasicPaymentInfo(final AsyncToken<Boolean> token, final String regResidenceCityId, final String regResidenceProperty,
                                     final String tocity, final PaymentBasicInfoData.PaymentUserInfo userInfo) {
        // Posts the census-area id, the census type and the deposit city id. On failure it shows
        // the server's desc, or the generic error when desc is empty, and stores false.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("regResidenceCityId", regResidenceCityId);
        formEncodingBuilder.add("regResidenceProperty", regResidenceProperty);
        formEncodingBuilder.add("tocity", tocity);
        OkhttpUtils.postRequest(this, Config.URL_GET_BASIC_INFO_PAYMENT, formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                if (token.isCanceled())
                    return;

                if (result.getCode() != 1) { //请求失败
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(result.getDesc());
                    }
                    token.setResult(false);
                } else { //请求成功
                    // The token is marked successful before the body is parsed. The worker's
                    // success path therefore does not depend on whether parsing succeeds or the
                    // next screen opens.
                    token.setResult(true);
                    try {
                        try {
                            // Reads the "results" object and maps it with Gson. The next screen
                            // opens only when the SI or AF availability flag equals 1, with the
                            // user info from submitData attached; otherwise a "not supported"
                            // toast is shown. A null mapping shows nothing.
                            JSONObject jsonObj = result.getResult().getJSONObject("results");
                            PaymentBasicInfoData basicData = new Gson().fromJson(jsonObj.toString(), PaymentBasicInfoData.class);
                            if (basicData != null) {
                                // 判断是否有可用的功能
                                if (basicData.getIsSIAvailable() == 1 || basicData.getIsAFAvailable() == 1) {
                                    basicData.setUserInfo(userInfo);
                                    // The intent is built here, but startActivity is posted to the
                                    // main-looper handler.
                                    final Intent intent = PaymentStep2Activity.getStartIntent(PaymentStep1Activity.this, basicData);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                }else {
                                    showToast("暂不支持查询");
                                }
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both city rows open the same list with different titles and request codes, and
            // onActivityResult uses the code to decide which field gets the choice.
            case R.id.payment_city_layout:
                Intent intent = PaymentCitiesActivity.getStartIntent(this, "缴存城市");
                startActivityForResult(intent, PaymentCitiesActivity.PAYMENT_CITY_SELECTED_CODE);
                break;
            case R.id.payment_census_area_layout:
                intent = PaymentCitiesActivity.getStartIntent(this, "户口所在地");
                startActivityForResult(intent, PaymentCitiesActivity.PAYMENT_CENSUS_AREA_CODE);
                break;
            case R.id.payment_census_type_layout:
                mCensusTypeDialog.showDialog();
                break;
            case R.id.payment_next_btn:
                // 点击下一步按钮
                submitData();
                break;
        }
    }

    /**
     * Closes this screen when a PaymentStepFinishEvent is delivered on the Otto bus.
     */
    @Subscribe
    public void onPaymentStepFinishEvent(PaymentStepFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are saved only here, not on each change. The views still hold their text after
        // super.onDestroy, so the latest values are written. Cancelling the token afterwards makes
        // late callbacks drop their result.
        saveBasicInfoToLocal();
        if (mBasicAsyncToken != null) {
            mBasicAsyncToken.cancel();
            mBasicAsyncToken = null;
        }
    }

    /**
     * Object for PaymentCensusType
     */
    public class PaymentCensusTypeItem implements IListPickerItem {
        /**
         * typeId is the value sent to the server and typeName is the label. The item is saved as
         * JSON through Utility.objToJsonString and rebuilt with Utility.jsonStringToObj, so both
         * fields take part in that round trip.
         */
        private String typeId;
        private String typeName;

        public PaymentCensusTypeItem(String typeId, String typeName) {
            this.typeId = typeId;
            this.typeName = typeName;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The picker shows typeName for each entry.
         */
        @Override
        public String getItemContent() {
            return getTypeName();
        }
    }
}
