/*
 * Shows a swipeable help walkthrough: a ViewPager with one image page for each entry in
 * pageImages, and a row of bullet ImageViews that follows the selected page. setupViews logs a
 * screen view, wires the skip button, installs an inline PagerAdapter, builds the bullets with ids
 * from 0 to length minus one, and registers a page listener that finds the bullets by those ids.
 * The adapter, the bullet loop and the listener all read pageImages, so its length sets the page
 * count and the bullet count together.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsButton;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.util.AppUtils;

/**
 * Swipeable help walkthrough with one page and one bullet per entry in pageImages. The skip button
 * and back both leave through AppUtils.closeActivity.
 */
public class ActHelpApp extends Activity implements View.OnClickListener {
    private SLPApp slpApp;
    private ViewPager viewPager;
    private LinearLayout bulletContainer;
    private ActHelpApp helpActivity;
    private KcsButton skipButton;
    /**
     * Array order is page order; each entry yields one page and one bullet, so adding a drawable
     * adds both.
     */
    public int[] pageImages = {R.drawable.w_01, R.drawable.w_02, R.drawable.w_03, R.drawable.w_04,R.drawable.w_05};
    private LayoutInflater inflater;
    private Tracker tracker;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apphelp);
        // Self reference, passed as the click listener, the context and the close target in
        // setupViews and onBackPressed.
        helpActivity = this;
        slpApp = (SLPApp) getApplicationContext();
        setupViews();
    }

    private void setupViews() {
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("App Help");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        bulletContainer = (LinearLayout) findViewById(R.id.help_linearview_bullet);

        skipButton = (KcsButton) findViewById(R.id.help_btnSkip);
        skipButton.setOnClickListener(helpActivity);

        viewPager = (ViewPager) findViewById(R.id.help_viewpager);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return  pageImages.length;
            }

            @Override
            public Object instantiateItem(View collection, int position) {
                // Inflated with no parent, then added at index 0 of the pager; the returned view
                // is the key object that isViewFromObject compares by identity and destroyItem
                // removes.
                View view = inflater.inflate(R.layout.row_viewpagerdata, null);
                ((ImageView)view.findViewById(R.id.row_viewpager_bgImage)).setImageResource(pageImages[position]);
                ((ViewPager) collection).addView(view, 0);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
            }
        });


        for (int i = 0; i < pageImages.length; i++) {
            final ImageView imageView = new ImageView(helpActivity);
            imageView.setImageResource(R.drawable.drawable_indicator);

            final int margin = (int) getResources().getDimension(R.dimen.margin_8dp);
            imageView.setPadding(margin, 0, margin, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Bullet ids equal page positions, 0 to 4 for five images, which is how onPageSelected
            // finds each bullet with bulletContainer.findViewById(j).
            imageView.setId(i);
            bulletContainer.addView(imageView);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every bullet on each selection, e.g. selecting position 2 gives bullet 2
                // the selected drawable and bullets 0, 1, 3 and 4 the plain one.
                for (int j = 0; j < pageImages.length; j++) {
                    final ImageView bullet_temp = (ImageView) bulletContainer.findViewById(j);
                    if (j == position)
                        bullet_temp.setImageResource(R.drawable.drawable_selected_indicator);
                    else
                        bullet_temp.setImageResource(R.drawable.drawable_indicator);
                }
            }
        });

        // Going to 0, then 1, then back to 0 makes the pager actually change pages, so
        // onPageSelected(0) runs and highlights the first bullet; the bullets are created with the
        // plain drawable only.
        viewPager.setCurrentItem(0);
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        if (view == skipButton) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(helpActivity);
    }
}
