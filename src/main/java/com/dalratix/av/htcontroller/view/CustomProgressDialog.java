/*
 * Dialog themed with the custom progress style whose content comes from the custom_progress_dialog
 * layout, set in the constructor.
 */
package com.dalratix.av.htcontroller.view;

import android.app.Dialog;
import android.content.Context;

import com.dalratix.av.htcontroller.R;

/**
 * カスタムレイアウトのプログレス表示ダイアログ
 * 
 */
public final class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);
        setContentView(R.layout.custom_progress_dialog);
    }
}
