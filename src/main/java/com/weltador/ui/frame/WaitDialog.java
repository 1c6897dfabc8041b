package com.weltador.ui.frame;

import android.app.Dialog;
import android.content.Context;

import com.weltador.ui.common.MHTResource;

/**
 * Shown over a screen while its request runs.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        setContentView(MHTResource.getIdByName(context, "layout", "wait_dialog"));
    }
}
