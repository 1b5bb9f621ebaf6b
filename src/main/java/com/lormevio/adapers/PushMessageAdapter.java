/*
 * Binds pushed-message rows, all sharing one sender icon and nickname held by the adapter. Each
 * row shows the message's push date and content text. updateMessageData sets the icon and nickname
 * before passing the list to updateData, so the next bind of every row uses them. Tapping the
 * content opens a web page for type 0. For any other type, it starts the intent that the target
 * string describes.
 */
package com.lormevio.adapers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.PushMessageData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.WebActivity;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.shebao.R;

import java.net.URISyntaxException;
import java.util.List;

public class PushMessageAdapter extends BaseListAdapter<PushMessageData> {

    private final static String TAG = "PushMessageAdapter";

    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * Used for every row. Set only through updateMessageData, and applied to a row only when
     * non-empty.
     */
    private String mSysIcon;
    private String mSysNickname;

    public PushMessageAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_push_message_item, parent, false);
        }

        SimpleDraweeView simpleDraweeView = ViewHolder.get(convertView, R.id.push_msg_userphoto);
        TextView userName = ViewHolder.get(convertView, R.id.push_msg_username);
        TextView time = ViewHolder.get(convertView, R.id.push_msg_time);
        TextView content = ViewHolder.get(convertView, R.id.push_msg_content);
        final PushMessageData msgData = getAllDatas().get(position);
        if (msgData != null) {
            if (!TextUtils.isEmpty(mSysIcon)) {
                simpleDraweeView.setImageURI(Uri.parse(Utility.fillUrl(mSysIcon)));
            }
            if (!TextUtils.isEmpty(mSysNickname)) {
                userName.setText(mSysNickname);
            }
            time.setText(msgData.getPushdate());
            content.setText(msgData.getContent());

            // The listener is on the content text only, not on the whole row.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 loads the target as a page; every other type value falls through to
                    // the intent branch.
                    if(msgData.getType() == 0){
                        // 0 url
                        WebActivity.startWebActivity(getContext(), msgData.getTitle(), Utility.fillUrl(msgData.getTarget()));
                    }else {
                        //1 intent
                        if (!TextUtils.isEmpty(msgData.getTarget()))
                            try {
                                // Every occurrence of "pkg" in the trimmed target is replaced with
                                // this app's package name before it is parsed as an intent URI
                                // with flags 0. A target that is not a valid intent URI raises
                                // URISyntaxException, and the tap then does nothing.
                                Intent notifyIntent = Intent.parseUri(msgData.getTarget().trim().replace("pkg", getContext().getPackageName()), 0);
                                // Clearing the selector and the URI-grant flags leaves the parsed
                                // intent without a selector or any request for read, write,
                                // persistable or prefix URI permission grants.
                                notifyIntent.setSelector(null);
                                notifyIntent.setFlags(notifyIntent.getFlags()
                                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                getContext().startActivity(notifyIntent);
                            } catch (URISyntaxException e) {
                            }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * The icon and name are stored first because updateData may refresh the list, and rows bound
     * then read these fields. isAdd is passed through unchanged to updateData.
     */
    public void updateMessageData(List<PushMessageData> datas, String icon, String name,  boolean isAdd){
        mSysIcon = icon;
        mSysNickname = name;
        updateData(datas, isAdd);
    }
}
