package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gjj.shebao.R;

/**
 * Asks where a new photo comes from: the camera or the album. The choice is reported as the id of
 * the tapped row, R.id.choose_photo_camero or R.id.choose_photo_pic, and the dialog closes.
 */
public class ChoosePhotoDialog {

    /**
     * Told the id of the row the user chose.
     */
    public interface ChoosePhotoInf {
        void choosePhotoCallBack(int id);
    }

    private Dialog mDialog;

    public ChoosePhotoDialog(Context context, final ChoosePhotoInf callback) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.choose_photo_dialog, null);
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                callback.choosePhotoCallBack(v.getId());
            }
        };
        dialogView.findViewById(R.id.choose_photo_camero).setOnClickListener(choose);
        dialogView.findViewById(R.id.choose_photo_pic).setOnClickListener(choose);
        dialogView.findViewById(R.id.choose_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(context, R.style.gjjDialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Works as a toggle, like the other pickers: closes the dialog when it is showing.
     */
    public void showDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }
}
