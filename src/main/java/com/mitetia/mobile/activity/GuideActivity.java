/*
 * First-run guide screen that shows full-screen image pages in a ViewPager, with a skip view
 * hidden on the last page. Tapping the last image or the skip view calls enter. enter records in
 * the preferences that the guide has been seen, opens WebViewActivity and closes the guide. Page
 * views are built once in onCreate and kept in guideList. GuidePagerAdapter adds and removes these
 * same instances as pages.
 */
package com.mitetia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitetia.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * Each index matches a pager position; the adapter takes its count and its pages from this
     * list.
     */
    private List<View> guideList = new ArrayList<>();
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // With a single image, that page is both the first and the last, so it is also the one
        // that gets the tap-to-enter listener.
        int[] images = {R.mipmap.guide_02};
        for (int i = 0; i < images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the image to fill the page and does not keep its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(images[i]);
            // Only the last page responds to taps.
            if (i == images.length - 1) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enter();
                    }
                });
            }
            guideList.add(iv);
        }

        viewPager = findViewById(R.id.guide_pager);
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.guide_skip_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skip is hidden on the last page, where tapping the image already enters, and
                // shown again when any earlier page is selected.
                if (position == images.length - 1) {
                    findViewById(R.id.guide_skip_text_view).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.guide_skip_text_view).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void enter() {
        // The value true under is_show_welcome_guide marks the guide as done.
        preference.putBoolean("is_show_welcome_guide", true);
        startActivity(new Intent(this, WebViewActivity.class));
        // Finishing removes the guide from the back stack, so pressing back in the web view does
        // not return here.
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * This older View overload and the ViewGroup overload below both remove the page view from
         * its container.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object != null) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns it as the page key. isViewFromObject matches the
            // key to the view by identity.
            container.addView(guideList.get(position));
            return guideList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page after
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
