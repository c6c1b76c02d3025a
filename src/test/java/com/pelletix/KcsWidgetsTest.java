/*
 * Builds the Kcs widgets directly on the Robolectric application and checks which of SLPApp's
 * shared typefaces they carry, and that KcsRelativeLayout measures square. The assertSame checks
 * need the very Typeface instance the app holds, not just an equal one.
 */
package com.pelletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.util.AttributeSet;
import android.view.View;

import com.sybetro.SLPApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KcsWidgetsTest {

    private final SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();

    /**
     * From XML, the button, text view and edit text take the app's regular face.
     */
    @Test
    public void widgetsFromXmlTakeTheAppsRegularFont() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        assertSame(app.regularTypeface, new KcsButton(app, attrs).getTypeface());
        assertSame(app.regularTypeface, new KcsTextView(app, attrs).getTypeface());
        assertSame(app.regularTypeface, new KcsEditText(app, attrs).getTypeface());
    }

    @Test
    public void boldTextStyleTakesTheAppsMediumFont() {
        // Only textStyle is set, and bold maps to mediumTypeface rather than regularTypeface.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textStyle, "bold").build();
        assertSame(app.mediumTypeface, new KcsTextView(app, attrs).getTypeface());
    }

    /**
     * A widget made in code has no attributes and keeps the font it inherits.
     */
    @Test
    public void widgetMadeInCodeKeepsItsInheritedFont() {
        // assertNotSame only proves the face is not regularTypeface; it says nothing about which
        // face it is.
        assertNotSame(app.regularTypeface, new KcsTextView(app).getTypeface());
    }

    @Test
    public void relativeLayoutMeasuresSquareByItsWidth() {
        KcsRelativeLayout layout = new KcsRelativeLayout(app);
        // The height is given as EXACTLY 100, yet the measured height equals the width, 300, so
        // the width wins even over an exact height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
    }
}
