/*
 * Builds one list row per payment record, recycling row views through ViewHolder lookups. The
 * row's label comes from two pay flags and its date from an epoch-millisecond string. The status
 * comes from the record, but a pending record is shown as finished-but-processing when the app has
 * stored a local success marker for its record ID. Tapping the row opens the payment detail screen
 * for that record ID.
 */
package com.lormevio.adapers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.PaymentRecordData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.PaymentDetailActivity;
import com.lormevio.utils.Utility;
import com.gjj.shebao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentRecordsAdapter extends BaseListAdapter<PaymentRecordData> {
    private static final String TAG = "PaymentRecordsAdapter";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    public PaymentRecordsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_payment_records_item, parent, false);
        }
        FrameLayout content = ViewHolder.get(convertView, R.id.payment_record_content);

        TextView recordDesc = ViewHolder.get(convertView, R.id.gjj_payment_record_desc);
        TextView recordDate = ViewHolder.get(convertView, R.id.gjj_payment_record_date);
        TextView recordAmount = ViewHolder.get(convertView, R.id.gjj_payment_record_amount);
        TextView recordStatus = ViewHolder.get(convertView, R.id.gjj_payment_record_status);

        // A null entry skips all binding, so a recycled row keeps the texts and click listener of
        // the record it showed before.
        final PaymentRecordData recordData = getAllDatas().get(position);
        if (recordData != null) {
            // Only the value 1 counts as set for each flag. With ISPAYAF 1 and ISPAYSI 0, the
            // second branch runs and shows the housing-fund-only label. When neither flag is 1,
            // the label is cleared so a recycled row shows no stale text.
            if (recordData.getISPAYAF() == 1 && recordData.getISPAYSI() == 1) {
                recordDesc.setText("公积金社保缴存");
            } else if (recordData.getISPAYAF() == 1 && recordData.getISPAYSI() != 1) {
                recordDesc.setText("公积金缴存");
            } else if (recordData.getISPAYAF() != 1 && recordData.getISPAYSI() == 1) {
                recordDesc.setText("社保缴存");
            } else {
                recordDesc.setText("");
            }

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date addDate = new Date();
                // ADDDATE is read as milliseconds since the epoch and formatted in the device's
                // default time zone. A null or non-numeric value makes Long.parseLong throw
                // NumberFormatException, which leaves the date blank.
                addDate.setTime(Long.parseLong(recordData.getADDDATE()));
                recordDate.setText(sdf.format(addDate));
            } catch (NumberFormatException e) {
                recordDate.setText("");
            }

            recordAmount.setText(recordData.getAMOUNT());
            // The key is the constant prefix followed by the record ID, so a record with ID 123
            // looks up PaymentDetailActivity.LOCAL_SUCCESS_RECORD_ID_ plus "123". Any non-empty
            // stored value counts as the success marker.
            if("待支付".equals(recordData.getCURRENTSTATUSNAME()) && !TextUtils.isEmpty(Utility.getSpData(getContext(), PaymentDetailActivity.LOCAL_SUCCESS_RECORD_ID_ + recordData.getRECORDID()))){
                // This changes the record object itself, so later binds of the same record and any
                // other holder of this object see the new status name.
                recordData.setCURRENTSTATUSNAME("支付完成待处理");
            }
            recordStatus.setText(recordData.getCURRENTSTATUSNAME());
            // The listener is set again on every bind so that a recycled row opens the record it
            // currently shows, captured through the final recordData.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = PaymentDetailActivity.getStartIntent(getContext(), recordData.getRECORDID());
                    getInflater().getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
