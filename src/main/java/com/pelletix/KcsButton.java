/*
 * A button that, outside the layout editor, applies the typeface AppUtils.getTypeface picks for
 * its context and XML attributes. Each constructor sets the context field before calling
 * applyFont, because applyFont reads that field.
 */
package com.pelletix;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.sybetro.util.AppUtils;

public class KcsButton extends AppCompatButton {
    Context context;
    public KcsButton( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode())
               applyFont(attrs);
    }

    public KcsButton( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        this.context = context;
        if ( !isInEditMode() ) {
            applyFont( attrs );
        }
    }

    public KcsButton( Context context ) {
        super( context );
        this.context = context;
        if ( !isInEditMode() ) {
            applyFont(null);
        }
    }

    /**
     * When getTypeface returns null, the font set up by AppCompatButton stays. The code-only
     * constructor passes null in place of attributes.
     */
    private void applyFont( AttributeSet attributeSet ) {
        Typeface typeface = AppUtils.getTypeface(context, attributeSet);
        if ( typeface != null ) {
            this.setTypeface(typeface);
        }
    }
}
