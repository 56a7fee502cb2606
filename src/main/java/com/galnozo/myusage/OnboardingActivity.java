/*
 * Runs a swipeable onboarding slider built from a ViewPager and its adapter, with a row of
 * indicator dots underneath. A page-change listener keeps the current page index, redraws the dots
 * and switches the buttons. On page index 3, treated as the last page, Next and Skip are hidden
 * and Get Started is shown. Get Started and Skip both go through completeOnboarding, which stores
 * a completion flag and opens LoginActivity.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnozo.myusage.adapter.OnboardingSliderAdapter;

public class OnboardingActivity extends Activity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private OnboardingSliderAdapter sliderAdapter;
    /**
     * Rebuilt from scratch on every updateDots call, with one bullet TextView per indicator.
     */
    private TextView dots[];

    ImageButton nextButton;

    Button skipButton;
    Button getStartedButton;

    /**
     * Only the page-change listener writes this, and the Next button reads it; it starts at the
     * int default 0, which matches the first page.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        sliderAdapter = new OnboardingSliderAdapter(this);
        dotsLayout = findViewById(R.id.dotsLayout);
        viewPager = findViewById(R.id.slideViewPager);
        viewPager.setAdapter(sliderAdapter);

        nextButton = findViewById(R.id.nextBtn);

        getStartedButton = (Button) findViewById(R.id.getStartedBtn);
        skipButton = (Button) findViewById(R.id.skipBtn);
        // Draws the dots for page 0 up front, because no page-change callback has run yet to draw
        // them.
        updateDots(0);

        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Asks for the next index, for example 1 then 2. onPageSelected then updates
                // currentPage and the buttons.
                viewPager.setCurrentItem(currentPage + 1);
            }
        });

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeOnboarding();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeOnboarding();
            }
        });
    }

ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int pageNo) {
        currentPage = pageNo;
        // Page index 3 is treated as the end of the slider: Next is hidden and Get Started appears
        // in its place.
        nextButton.setVisibility(pageNo == 3 ? View.GONE : View.VISIBLE);
        getStartedButton.setVisibility(pageNo == 3 ? View.VISIBLE : View.GONE);

        // Skip takes the opposite of Get Started's visibility, so exactly one of the two is shown
        // on any page.
        if(getStartedButton.getVisibility() == View.VISIBLE){
            skipButton.setVisibility(View.GONE);
        } else{
            skipButton.setVisibility(View.VISIBLE);
        }

        updateDots(pageNo);
    }

};

    /**
     * Writes onboarding_complete=true to the private onboarding_pref preferences; apply() saves it
     * asynchronously. It then opens LoginActivity and calls finish() so that back does not return
     * to the slider.
     */
    private void completeOnboarding(){
        SharedPreferences sharedPreferences = getSharedPreferences("onboarding_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("onboarding_complete", true);
        editor.apply();

        Intent intent = new Intent(	OnboardingActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


/**
 * Clears the layout and adds four new grey bullets each call, then colours the bullet at pos light
 * blue. pos must be between 0 and 3, or the array index throws.
 */
public void updateDots(int pos){
        dots = new TextView[4];
        dotsLayout.removeAllViews();

        for(int i = 0; i<dots.length;i++){
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.grey));
            dotsLayout.addView(dots[i]);
        }

        if(dots.length > 0) {
            dots[pos].setTextColor(getResources().getColor(R.color.lightBlue));
        }
}
}
