/*
 * Builds a dialog with no title bar whose content is the dialog_loading layout. createLoading is
 * the only way to get one, and a touch outside it does not dismiss it.
 */
package com.lorvenia.dotgether.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lorvenia.dotgether.R;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        // The platform requires window features to be requested before setContentView adds
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog createLoading(Context context) {
        return new LoadingDialog(context);
    }
}
