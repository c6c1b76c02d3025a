/*
 * Callback that receives a view together with two KcsTextView instances, named ok and cancel.
 */
package com.sybetro.callback;

import android.view.View;

import com.pelletix.KcsTextView;

public interface TextViewsCallback {
    void onViewsSelected(View view , KcsTextView okView, KcsTextView cancelView);
}
