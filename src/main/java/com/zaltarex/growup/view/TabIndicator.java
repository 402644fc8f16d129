/*
 * Keeps a two-tab radio group and a ViewPager in step. Tapping a tab moves the pager, a page
 * selection checks the matching button, and tapping the tab that is already checked reports a
 * reselection to an optional listener. Page-change callbacks from the pager are forwarded to a
 * separately set listener. The checked-change and click listeners share mTabChangedByTap: on a
 * tap, the button's checked change runs first and sets it, then the click reads and clears it.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zaltarex.growup.R;

public class TabIndicator extends RelativeLayout implements PageIndicator {
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// A tap on the checked tab checks nothing, so no tapped tab change came before this
        	// click.
        	boolean isTabReselected = false;
        	int newSelected = 0;
        	switch (view.getId()) {
			case R.id.tab_a_text:
				newSelected = 0;
				isTabReselected = !mTabChangedByTap;
				setCurrentItem(0, isTabReselected);
				break;
			case R.id.tab_b_text:
				newSelected = 1;
				isTabReselected = !mTabChangedByTap;
				setCurrentItem(1, isTabReselected);
				break;
			// A view id other than the two buttons leaves newSelected at 0 and reports no
			// reselection.
			default:
				break;
			}
			// Cleared on every click, so the next tap on the checked tab counts as a reselection.
			mTabChangedByTap = false;
            if (isTabReselected) {
                if (mTabReselectedListener != null) {
                    mTabReselectedListener.onTabReselected(newSelected);
                }
            }
        }
    };


    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnTabReselectedListener mTabReselectedListener;
    /**
     * Index last sent to the pager by either setCurrentItem overload.
     */
    private int mSelectedTabIndex;
    /**
     * True between a checked change that switched tabs and the click that follows it.
     */
    private boolean mTabChangedByTap;
    
    ImageView tabAImgBadge;
    ImageView tabBImgBadge;
	RadioGroup tabGroup;
	RadioButton tabAText;
	RadioButton tabBText;
	Animation toLeft;
	Animation toRight;

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabIndicator(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.tab_indicator2, this,true);
		tabAImgBadge = (ImageView) findViewById(R.id.tab_a_img_barge);
		tabBImgBadge = (ImageView) findViewById(R.id.tab_b_img_barge);
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		tabAText = (RadioButton) findViewById(R.id.tab_a_text);
		tabBText = (RadioButton) findViewById(R.id.tab_b_text);
		initAnimation();
		tabAText.setOnClickListener(mTabClickListener);
		tabBText.setOnClickListener(mTabClickListener);
		// A pager must be bound before a tab can be checked, since this reads mViewPager.
		// A checked change is never a reselection: when a swipe or setViewPager checks the button
		// the pager shows its page already, when a tap on the other tab does the pager moves only
		// here, and that tap's click follows. Switching the pager leads back through
		// onPageSelected to setChecked on the already-checked button, which fires no further
		// change, so the loop stops.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean isTabReselected = false;
	        	int newSelected = 0;
	        	switch (checkedId) {
				case R.id.tab_a_text:
					newSelected = 0;
					isTabReselected = mViewPager.getCurrentItem() == newSelected;
					setCurrentItem(0, isTabReselected);
					break;
				case R.id.tab_b_text:
					newSelected = 1;
					isTabReselected = mViewPager.getCurrentItem() == newSelected;
					setCurrentItem(1, isTabReselected);
					break;
				default:
					break;
				}
	            mTabChangedByTap = !isTabReselected;
			}
		});
	}

    
	public void setTabText(String textA, String textB) {
		tabAText.setText(textA);
		tabBText.setText(textB);
	}

	public void setTabText(int resIdA, int resIdB) {
		tabAText.setText(resIdA);
		tabBText.setText(resIdB);
	}

	public void setTabTextSize(int sp) {
		tabAText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tabBText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/**
	 * The cast rounds down: 8 dp at density 1.5 gives 12 px, while 7 dp gives 10 px (10.5
	 * truncated).
	 */
	private int dp2px(int dp){  
	      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  
	    		  getContext().getResources().getDisplayMetrics()); 
	 }
	
	/**
	 * Each argument is in dp and is converted separately; both tabs get the same padding.
	 */
	public void setTextPadding(int left, int top, int right, int bottom) {
		tabAText.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
		tabBText.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
	}
	
	/**
	 * Indexes here are 1 for tab A and 2 for tab B, unlike the 0-based pager positions; other
	 * values do nothing.
	 */
	public void showBadge(int groudIndex) {
		if (groudIndex == 1) {
			tabAImgBadge.setVisibility(View.VISIBLE);
		} else if (groudIndex == 2) {
			tabBImgBadge.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE hides the badge but keeps its layout space, so the tabs do not shift.
	 */
	public void hideBarge(int groupIndex) {
		if (groupIndex == 1) {
			tabAImgBadge.setVisibility(View.INVISIBLE);
		} else if (groupIndex == 2) {
			tabBImgBadge.setVisibility(View.INVISIBLE);
		}
	}
    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // This overload also checks the matching button, which runs the checked-change listener.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; binding a different one first removes this
        // indicator from the old pager. A pager without an adapter is rejected.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        view.setOnPageChangeListener(this);
    }

    /**
     * Moves the pager without checking a radio button; the tab listeners call it once their button
     * is already checked.
     */
    public void setCurrentItem(int item, boolean isTabReselected) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(mSelectedTabIndex);
    }
    
    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(mSelectedTabIndex);
        animateToTab(mSelectedTabIndex);
    }

    @Override
    public void notifyDataSetChanged() {   
    }

    private void initAnimation() {
		
	}
    
    /**
     * Only positions 0 and 1 have buttons; any other position leaves the check unchanged.
     */
    private void animateToTab(final int position) {
    	switch (position) {
		case 0:
			tabAText.setChecked(true);
			break;
		case 1:
			tabBText.setChecked(true);
			break;
		default:
			break;
		}
      
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator updates its own tabs before forwarding to the outside listener.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * The listener gets the tab index, 0 or 1, when the already-checked tab is tapped.
     */
    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }
}
