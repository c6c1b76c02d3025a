/*
 * A RelativeLayout that is measured with its width constraint used for both dimensions, so it
 * comes out square.
 */
package com.pelletix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KcsRelativeLayout extends RelativeLayout {
    public KcsRelativeLayout( Context context ) {
        super( context );
    }
    public KcsRelativeLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    public KcsRelativeLayout( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    /**
     * The parent's height spec is discarded. For example, an exact width spec of 300px measures
     * the layout at 300 by 300.
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        //ensure height = width
    	super.onMeasure( widthMeasureSpec, widthMeasureSpec );
    }
}
