/*
 * Builds a four-page, swipeable welcome screen entirely in code, with a circle page indicator at
 * the top, a cloud image along the bottom and a start button over the last page. A `ViewPager`
 * shows four prebuilt `FrameLayout` pages, and `CrossfadePageTransformer` pins each page in place
 * while fading it and sliding its image. The intent extra "showStart" picks the last page's image
 * and decides whether the start button can appear. The start button is faded in by the scroll
 * listener during the swipe from the third page to the fourth. Tapping it stores a preference,
 * opens `MainActivity` with the "user" extra and closes this screen.
 */
package com.zaltarex.growup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.view.CirclePageIndicator;

public class GuidancePage extends Activity{
	ViewPager viewpager;
	CirclePageIndicator pageIndicator;
	FrameLayout contentView;
	
	FrameLayout page1;
	ImageView page1Image;
	
	FrameLayout page2;
	ImageView page2Image;
	
	FrameLayout page3;
	ImageView page3Image;
	
	FrameLayout page4;
	ImageView page4Image;
	
	Button start;
	
	/**
	 * One generated id shared by the image of every page; each page holds only one view with it,
	 * so `CrossfadePageTransformer` can find that page's image with `findViewById(imageId)`.
	 */
	int imageId;
	int textId;
	
	ImageView cloud;
	
	User user;
	/**
	 * Background colours of pages one to four, in that order, as packed ARGB ints.
	 */
	int color1 = -1133488;
	int color2 = -10040321;
	int color3 = -423804;
	int color4 = -5452705;
	
	/**
	 * When false, the last page shows the alternative image and the start button is never shown or
	 * wired.
	 */
	boolean showStart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getParcelableExtra("user");
		showStart = getIntent().getBooleanExtra("showStart", true);
		contentView = new FrameLayout(this);
		setContentView(contentView);
		// Base spacing unit of 20dp in pixels; at a density of 2 it is 40px, so the cloud strip
		// below is 280px high.
		int p = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,this.getResources().getDisplayMetrics());
		
		int cloudHeight = p * 7;
		
		imageId = View.generateViewId();
		textId = View.generateViewId();
		
		viewpager = new ViewPager(this);
		viewpager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		contentView.addView(viewpager);
		
		pageIndicator = new CirclePageIndicator(this);
		LayoutParams lp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,p,Gravity.TOP);
		lp0.topMargin = 2 * p;
		pageIndicator.setLayoutParams(lp0);
		contentView.addView(pageIndicator);
		
		// Added after the pager, so it draws over the bottom of every page and stays put while the
		// pages slide.
		cloud = new ImageView(this);
		cloud.setImageResource(R.drawable.guidance0);
		LayoutParams lpc = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,cloudHeight,Gravity.BOTTOM);
		cloud.setScaleType(ScaleType.CENTER_CROP);
		cloud.setLayoutParams(lpc);
		contentView.addView(cloud);
		
		page1 = new FrameLayout(this);
		page1.setBackgroundColor(color1);
		page1Image = new ImageView(this);
		page1Image.setId(imageId);
		page1Image.setScaleType(ScaleType.CENTER_INSIDE);
		page1Image.setPadding(0, 2 * p, p, 6 * p);
		page1.addView(page1Image);
		
		page2 = new FrameLayout(this);
		page2.setBackgroundColor(color2);
		page2Image = new ImageView(this);
		page2Image.setId(imageId);
		page2Image.setScaleType(ScaleType.CENTER_INSIDE);
		page2Image.setPadding(0, 2 * p, p, 7 * p);
		page2.addView(page2Image);
		
		page3 = new FrameLayout(this);
		page3.setBackgroundColor(color3);
		page3Image = new ImageView(this);
		page3Image.setId(imageId);
		page3Image.setScaleType(ScaleType.CENTER_INSIDE);
		page3Image.setPadding(1 * p, 3 * p, p, 6 * p);
		page3.addView(page3Image);
		
		page4 = new FrameLayout(this);
		page4.setBackgroundColor(color4);
		page4Image = new ImageView(this);
		page4Image.setId(imageId);
		page4Image.setScaleType(ScaleType.CENTER_INSIDE);
		page4Image.setPadding(p * 3 / 2, p * 3, p, p);
		// The button goes into `contentView`, not `page4`, so it sits above the pager and is not
		// faded by the page transformer.
		start = new Button(this);
		// No alpha byte is given, so the alpha is 0 and the background is fully transparent.
		start.setBackgroundColor(0xffffff);
		start.setText("跟我一起成长吧");
		start.setGravity(Gravity.CENTER);
		start.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		start.setTextColor(0xff669933);
		Drawable right=this.getResources().getDrawable(R.drawable.guidance_arrow);
		int t = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,this.getResources().getDisplayMetrics());
		// `setCompoundDrawables` uses the drawable's own bounds, so they must be set or the arrow
		// is not drawn; here it is a 30dp square.
		right.setBounds(0,0,t,t);
		start.setCompoundDrawables(null, null, right, null);
		
		LayoutParams lpt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpt.gravity = Gravity.BOTTOM | Gravity.CENTER; 
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,this.getResources().getDisplayMetrics());
		lpt.bottomMargin = margin;
		start.setLayoutParams(lpt);
		start.setVisibility(View.INVISIBLE);
		contentView.addView(start);
		page4.addView(page4Image);
		
		page1Image.setImageResource(R.drawable.guidance1);
		page2Image.setImageResource(R.drawable.guidance2);
		page3Image.setImageResource(R.drawable.guidance3);
		if(showStart){
			page4Image.setImageResource(R.drawable.guidance4);
		}else{
			page4Image.setImageResource(R.drawable.guidance41);
		}
		
		// Each page object is the page view itself, which is why `isViewFromObject` compares
		// identity.
		viewpager.setAdapter(new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				
				return 4;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Always hands back the same page instances; any position other than 1 to 3 falls
				// through to `page1`.
				if (position == 3) {
					container.addView(page4);
					return page4;
				}else if(position == 2){
					container.addView(page3);
					return page3;
				}else if(position == 1){
					container.addView(page2);
					return page2;
				}else{
					container.addView(page1);
					return page1;
				}
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removing the view lets the same instance be added again when the page is
				// instantiated later.
				container.removeView((View)object);
			}
		});
		
		pageIndicator.setViewPager(viewpager);
		viewpager.setPageTransformer(true, new CrossfadePageTransformer());
		// Registered on the indicator after it is bound to the pager, not set directly on the
		// pager.
		pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// During the swipe from page index 2 to 3, the offset grows from 0 toward 1, so
				// the button fades in with the swipe. At offset 0.3 its alpha is 0.3, and swiping
				// back fades it out again.
				if(position==2 && showStart){
					start.setVisibility(View.VISIBLE);
					start.setAlpha(Math.abs(positionOffset));
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		if(showStart){
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores "showGuidance" as false before leaving, then passes the user on only
					// if one was received.
					PreferencesUtils.putBoolean(GuidancePage.this, "showGuidance", false);
					Intent intent = new Intent(GuidancePage.this, MainActivity.class);
					if(user != null) intent.putExtra("user", user);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	
	/**
	 * Makes the pager crossfade instead of slide. Position is the page's offset from the centre in
	 * page widths.
	 */
	public class CrossfadePageTransformer implements ViewPager.PageTransformer {
		@Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            View image = view.findViewById(imageId);
            // Translating by `-position * width` cancels the pager's own horizontal scroll, so the
            // neighbouring pages stack on the same spot.
            if(position >=0 && position < 1) view.setTranslationX(-position * pageWidth);
            if(position > -1 && position < 0) view.setTranslationX(-position * pageWidth);
            if (position <= -1.0F || position >= 1.0F) {
                //都不可见
            } else if (position == 0.0F) {
                //当前页
            } else {
                //真正工作的地方，对透明度进行改变
                if(view != null)view.setAlpha(1.0F - Math.abs(position));
                if(image != null) image.setTranslationX(pageWidth * position);
            }
        }
    }
}
