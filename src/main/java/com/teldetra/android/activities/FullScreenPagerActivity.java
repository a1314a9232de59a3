/*
 * Shows product images full screen in a swipeable pager, opened at a chosen page, with a row of
 * dot indicators when there is more than one image. onCreate reads the image list and start index
 * from intent extras, builds the adapter, then the dots. The activity is its own page listener,
 * and onPageSelected moves the highlighted dot using the dots array and dotCount that addDots sets
 * up. The close button finishes the activity.
 */
package com.teldetra.android.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.ImagePagerAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.ProductImage;

import java.util.ArrayList;

public class FullScreenPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{

    private ViewPager viewPager;
    private ArrayList<ProductImage> images = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;
    private LinearLayout dotsContainer;
    /**
     * Start page from the "currentIndex" extra, 0 when absent; addDots highlights its dot.
     */
    private Integer currentIndex;
    private int dotCount;
    private ImageView[] dots;
    private ImageView closeButton;
    private TextViewPrimary titleView;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_pager);

        titleView = (TextViewPrimary)findViewById(R.id.tvHeader);
        titleView.setText("");

        closeButton = (ImageView)findViewById(R.id.btnClose);

        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        findViewById(R.id.toolbarShadow).setVisibility(View.VISIBLE);
        dotsContainer = (LinearLayout) findViewById(R.id.view_pager_count_dots);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        images = (ArrayList<ProductImage>) getIntent().getSerializableExtra("images");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);

        pagerAdapter = new ImagePagerAdapter(this, images);
        // Up to five pages on each side of the current one stay attached, so nearby images remain
        // loaded while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Added after setCurrentItem, so the jump to the start page is not reported here; addDots
        // marks that page instead.
        viewPager.addOnPageChangeListener(this);

        if (images.size() > 1) {
            addDots();
        }
    }

    private void addDots() {
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Margins are raw pixels, so the dots sit 8 pixels apart at any screen density.
            params.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dots[i], params);
        }

        dots[currentIndex].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentItem) {
        // Clears every dot, then fills the one for the new page; e.g. a swipe from page 0 to 1
        // greys dot 0 and fills dot 1.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[currentItem].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
