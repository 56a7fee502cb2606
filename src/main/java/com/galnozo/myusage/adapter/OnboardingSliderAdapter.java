/*
 * Supplies the slides of a ViewPager from three parallel resource arrays, one image, title and
 * description per slide. instantiateItem inflates a slide, fills it for its position, adds it to
 * the container and returns the view itself as the page key. isViewFromObject and destroyItem rely
 * on that key being the view.
 */
package com.galnozo.myusage.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galnozo.myusage.R;

public class OnboardingSliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;

    public OnboardingSliderAdapter(Context context){
        this.context = context;
    }

    /**
     * imageResources, titleResources and descriptionResources are indexed by the same position, so
     * they must keep the same length.
     */
    public int[] imageResources = {
            R.drawable.smart_meter,
            R.drawable.check,
            R.drawable.cross,
            R.drawable.bill
    };

    public int[] titleResources = {
            R.string.onboarding_title_0,
            R.string.onboarding_title_1,
            R.string.onboarding_title_2,
            R.string.onboarding_title_3
    };

    public int[] descriptionResources = {
            R.string.onboarding_description_0,
            R.string.onboarding_description_1,
            R.string.onboarding_description_2,
            R.string.onboarding_description_3
    };

    @Override
    public int getCount() {
        // The slide count follows titleResources; a shorter image or description array would throw
        // for the last positions.
        return titleResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again on every call, so the constructor does not need to set it
        // up.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added explicitly below, as PagerAdapter
        // expects instantiateItem to add its own page.
        View view = inflater.inflate(R.layout.onboarding_slide_layout, container, false);

        ImageView imageView = view.findViewById(R.id.slide_image_view);
        TextView titleView = view.findViewById(R.id.slide_title_text_view);
        TextView descriptionView = view.findViewById(R.id.slide_description_text_view);

        // set image, title and description to resources based on position
        imageView.setImageResource(imageResources[position]);
        titleView.setText(titleResources[position]);
        descriptionView.setText(descriptionResources[position]);

        // justify text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slide layout's root to be a RelativeLayout, or removal throws
        // ClassCastException.
        container.removeView((RelativeLayout)object);
    }
}
