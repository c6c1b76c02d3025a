/*
 * A TextView that, except in the layout editor, swaps in the typeface AppUtils.getTypeface returns
 * for its context and attributes. The context field is assigned first in every constructor because
 * applyFont depends on it.
 */
package com.pelletix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sybetro.util.AppUtils;

public class KcsTextView extends TextView {
    Context context;

    public KcsTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        if ( !isInEditMode() ) {
         applyFont( attrs );
        }
    }

    public KcsTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        this.context = context;
        if ( !isInEditMode() ) {
            applyFont( attrs );
        }
    }

    public KcsTextView( Context context ) {
        super( context );
        this.context = context;
        if ( !isInEditMode() ) {
           applyFont(null);
        }
    }

    /**
     * No typeface is set when the lookup yields null. The one-argument constructor supplies null
     * attributes.
     */
    private void applyFont( AttributeSet attributeSet ) {
        Typeface typeface = AppUtils.getTypeface( context, attributeSet );
        if ( typeface != null ) {
            this.setTypeface( typeface );
        }
    }
}
