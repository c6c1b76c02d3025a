/*
 * Builds its whole content in code: a vertical, centred column holding a ProgressBar and an
 * optional message. One flag decides both whether the back button cancels and whether a touch
 * outside cancels.
 */
package com.sybetro.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner without a title on a transparent window, with the message below it when there is one.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the window refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // A null or empty message adds no TextView, which leaves only the spinner.
        if (message != null && message.length() > 0) {
            TextView messageText = new TextView(context);
            messageText.setText(message);
            layout.addView(messageText);
        }
        setContentView(layout);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
