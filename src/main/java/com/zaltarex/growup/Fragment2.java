/*
 * Shows a growth report for the current user. It has two rings that place the stored height and
 * weight on a scale from ChildData for the user's sex and age in months, and two horizontally
 * scrolled lists of daily and monthly HealthData loaded in pages. The path runs onViewCreated →
 * init → setupData → setupCircle plus loadData. loadData then calls loadDay and loadMonth, and
 * DataAction.load hands each page back to dayListener or monthListener. The page indexes, loading
 * flags, lists and relationUserId are shared by the loaders, listeners, scroll callbacks and retry
 * clicks. A DATA_UPLOAD broadcast reruns the rings and the loading for the current user.
 */
package com.zaltarex.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltarex.growup.action.DataAction;
import com.zaltarex.growup.adapter.GroupReportAdapter;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.HealthData;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.util.Share;
import com.zaltarex.growup.view.CircleDataChangeView;
import com.zaltarex.growup.view.ListSimpleView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class Fragment2 extends BaseFragment implements View.OnClickListener {
	ImageButton topbarLeft;
	ImageButton topbarRight;

	/**
	 * Id of the user last loaded; setupData compares it to decide whether to reload.
	 */
	String id = "";

	View view;
	View root;
	RadioGroup radioGroup;
	RadioButton radio1;
	RadioButton radio2;
	View reportDayWrapper;
	View reportMonthWrapper;

	ProgressBar progress1;
	TextView text1;
	ListSimpleView reportDay;
	GroupReportAdapter reportDayAdapter;

	ProgressBar progress2;
	TextView text2;
	ListSimpleView reportMonth;
	GroupReportAdapter reportMonthAdapter;
	
	CircleDataChangeView heightCircleView;
	CircleDataChangeView weightCircleView;
	
	TextView heightRiseText;
	TextView weightRiseText;
	
	/**
	 * Values last drawn in the rings; setupCircle redraws only when one of them differs from the
	 * user's.
	 */
	float height = 0;
	float weight = 0;
	
	float heightRise = 0;
	float weightRise = 0;

	/**
	 * Set by loadData to the user's id when the user is a UserRelation, else null, and passed to
	 * every page request and retry so all pages target the same user.
	 */
	String relationUserId = null;
	/**
	 * Next page to request for each list, starting at 1. A value of 1 means no page has arrived
	 * yet, so only then do the loaders and listeners show progress, empty or error states.
	 */
	int dpageIndex = 1;
	int pageSize = 30;
	int mpageIndex = 1;
	/**
	 * Set by loadDay/loadMonth and cleared when their listener runs, so scroll callbacks don't
	 * request again while a page is in flight; retry clicks don't check these flags.
	 */
	boolean isLoadDay = false;
	boolean isLoadMonth = false;
	
	NumberFormat numberFormat;
	NumberFormat precentFormat; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so the receiver follows the fragment's
		// lifetime rather than its view's.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.zaltarex.growup.DATA_UPLOAD"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused across view recreations; a View can have only one
		// parent, so a reused view still in the old container must first be detached from it
		// before it is returned.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_layout2, container, false);
		} else if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// From API 19 the root gets top padding equal to the status bar height; a non-positive
		// size leaves the padding unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int top = getInternalDimensionSize("status_bar_height");
			if (top > 0) {
				root.setPadding(0, top, 0, 0);
			}
		}
		setupData(GApplication.getCurrentUser());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again, setupData reloads only if the current user's id has changed.
		if (!hidden) {
			if (GApplication.getCurrentUser() != null) {
				setupData(GApplication.getCurrentUser());
			}
		}
	}

	private void init(View view) {
		root = view.findViewById(R.id.root_view);
		topbarLeft = (ImageButton) view.findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) view.findViewById(R.id.top_bar_right);
		topbarLeft.setOnClickListener(this);
		topbarRight.setOnClickListener(this);
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);

		reportDayWrapper = view.findViewById(R.id.report_day_wrapper);
		progress1 = (ProgressBar) view.findViewById(R.id.progress1);
		text1 = (TextView) view.findViewById(R.id.text1);
		// Progress and message stay hidden until a load starts; text1 is made clickable only when
		// it shows a no-data or error message, and a tap then retries the load.
		progress1.setVisibility(View.GONE);
		text1.setVisibility(View.GONE);
		reportDay = (ListSimpleView) view.findViewById(R.id.report_day);
		reportDayAdapter = new GroupReportAdapter(getActivity());
		reportDay.setAdapter(reportDayAdapter);
		text1.setOnClickListener(this);
		text1.setClickable(false);

		reportMonthWrapper = view.findViewById(R.id.report_month_wrapper);
		progress2 = (ProgressBar) view.findViewById(R.id.progress2);
		text2 = (TextView) view.findViewById(R.id.text2);
		progress2.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		reportMonth = (ListSimpleView) view.findViewById(R.id.report_month);
		reportMonthAdapter = new GroupReportAdapter(getActivity());
		// Month entries use a year-month date format; the day adapter keeps its default.
		reportMonthAdapter.setDateFormat("yyyy-MM");
		reportMonth.setAdapter(reportMonthAdapter);
		text2.setOnClickListener(this);
		text2.setClickable(false);
		
		heightCircleView = (CircleDataChangeView) view.findViewById(R.id.report_circleview_height);
		weightCircleView = (CircleDataChangeView) view.findViewById(R.id.report_circleview_weight);
		heightRiseText = (TextView) view.findViewById(R.id.height_rise);
		weightRiseText = (TextView) view.findViewById(R.id.weight_rise);
		
		heightCircleView.setTextColor(0xffdbdbdb);
		heightCircleView.setCircleWidthDp(3);
		heightCircleView.setCircleColor(0xff66af3b);
		heightCircleView.setCircleUnFinishColor(0xfff7f7f7);
		heightCircleView.setCenterText(getString(R.string.surpass, 0f));
		
		weightCircleView.setTextColor(0xffdbdbdb);
		weightCircleView.setCircleWidthDp(3);
		weightCircleView.setCircleColor(0xfffdcb35);
		weightCircleView.setCircleUnFinishColor(0xfff7f7f7);
		weightCircleView.setCenterText(getString(R.string.surpass, 0f));
		// The lists and rings start empty again here, so the next setupData fills them even for
		// the same user.
		id = "";
		height = 0;
		weight = 0;
		
		// Switching tabs only swaps which wrapper is visible; both lists keep their loaded data.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio1) {
					reportMonthWrapper.setVisibility(View.GONE);
					reportDayWrapper.setVisibility(View.VISIBLE);
				} else {
					reportDayWrapper.setVisibility(View.GONE);
					reportMonthWrapper.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A scroll report with dx of 0, the value loadData also resets the list to, asks for the
		// next day page unless one is pending. Pages are inserted at the front, so each new page
		// grows the list at that end.
		reportDay.setOnScrollListener(new ListSimpleView.OnScrollListener() {
			@Override
			public void onScroll(float dx, float dy) {
				if (dx == 0 && !isLoadDay) {
					loadDay(relationUserId);
				}
			}
		});
		reportMonth.setOnScrollListener(new ListSimpleView.OnScrollListener() {
			@Override
			public void onScroll(float dx, float dy) {
				if (dx == 0 && !isLoadMonth) {
					loadMonth(relationUserId);
				}
			}
		});
	}

	private void setupData(AbstractUser user) {
		// Reloads only when the user id changes. Since id starts as "" and init resets it, the
		// first non-null user after each view creation always loads. The upload broadcast skips
		// this check.
		if (user != null && !id.equals(user.getId())) {
			id = user.getId();
			setupCircle(user);
			loadData(user);
		}
	}

	/**
	 * A null user is ignored; if either height or weight changed, both rings are redrawn together.
	 */
	private void setupCircle(AbstractUser user) {
		if (user != null) {
			if (height != user.height || weight != user.weight) {
				height = user.height;
				heightCircle(height, user.sex, user.monthAge());
				
				weight = user.weight;
				weightCircle(weight, user.sex, user.monthAge());
			}
		}
	}

	/**
	 * Caps age at 216 months and clamps the scale: above 1 becomes 0.99, so the ring never closes
	 * fully, and below 0 becomes 0. For example, a scale of 0.456 gives degree (int)164.16 = 164
	 * and a label of about 45.6% with one fraction digit. A NaN scale passes both clamps, since
	 * the comparisons are false, and casts to degree 0; it is then set to 0 so the label reads 0%.
	 */
	private void heightCircle(float height, String sex, double month) {
		int sexInt = ChildData.SEX_BOY;
		// Any sex other than "M", including an empty value, maps to SEX_GIRL. A null sex throws
		// here.
		if (sex.equals("M")) {
			sexInt = ChildData.SEX_BOY;
		} else {
			sexInt = ChildData.SEX_GIRL;
		}
		double value = month > 216 ? 216 : month;
		double scale = ChildData.getChildScaleByData(value, height, sexInt, ChildData.DATA_TYPE_HEIGHT);
		if (scale > 1) {
			scale = 0.99;
		} else if (scale < 0) {
			scale = 0;
		}
		int degree = (int) (360 * scale);
		if (precentFormat == null) {
			precentFormat = DecimalFormat.getPercentInstance();
		}
		precentFormat.setMaximumFractionDigits(1);
		if(Double.isNaN(scale)){
			scale = 0;
		}
		String centerText = getString(R.string.surpass, precentFormat.format(scale));
		heightCircleView.startDataAnimator(degree, centerText, 1000);
	}

	/**
	 * Same steps as heightCircle, with the weight data type and the weight ring; sex is mapped the
	 * same way.
	 */
	private void weightCircle(float weight, String sex, double month) {
		int sexInt = ChildData.SEX_BOY;
		if (sex.equals("M")) {
			sexInt = ChildData.SEX_BOY;
		} else {
			sexInt = ChildData.SEX_GIRL;
		}
		double value = month > 216 ? 216 : month;
		double scale = ChildData.getChildScaleByData(value, weight, sexInt, ChildData.DATA_TYPE_WEIGHT);
		if (scale > 1) {
			scale = 0.99;
		} else if (scale < 0) {
			scale = 0;
		}
		int degree = (int) (360 * scale);
		if (precentFormat == null) {
			precentFormat = DecimalFormat.getPercentInstance();
		}
		precentFormat.setMaximumFractionDigits(1);
		if(Double.isNaN(scale)){
			scale = 0;
		}
		String centerText = getString(R.string.surpass, precentFormat.format(scale));
		weightCircleView.startDataAnimator(degree, centerText, 1000);
	}

	/**
	 * On an upload, the setupData id check is skipped. The rings still redraw only if height or
	 * weight changed, but loadData always clears both lists and starts again from page 1.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zaltarex.growup.DATA_UPLOAD")) {
				setupCircle(GApplication.getCurrentUser());
				loadData(GApplication.getCurrentUser());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// text1 and text2 only receive clicks while they show a no-data or error message, which
		// makes them retry buttons for the first page.
		switch (v.getId()) {
		case R.id.top_bar_left:
			Intent togym = new Intent(getActivity(), Gym.class);
		    startActivity(togym);
			break;
		case R.id.top_bar_right:
			Share.onekeyshare(getActivity(), null, false, null, null, null, null, null, true);
			break;
		case R.id.text1:
			loadDay(relationUserId);
			break;
		case R.id.text2:
			loadMonth(relationUserId);
			break;
		default:
			break;
		}
	}

	/**
	 * DataAction is created lazily by whichever loader runs first and is shared by both. Each list
	 * is created on its first non-empty page and kept across reloads, where loadData empties it.
	 */
	DataAction dataAction;
	ArrayList<HealthData> dayList;
	ArrayList<HealthData> monthList;

	/**
	 * Clears any loaded lists and scrolls them back to dx 0, then resets the rise values, labels
	 * and both page indexes before requesting page 1. The reset must come first so each loader
	 * sees index 1 and shows its progress state.
	 */
	private void loadData(AbstractUser user) {
		if (user != null) {
			if (dayList != null) {
				dayList.clear();
				reportDayAdapter.setData(dayList);
				reportDayAdapter.notifyDataSetChanged();
				reportDay.setDx(0);
			}
			if (monthList != null) {
				monthList.clear();
				reportMonthAdapter.setData(monthList);
				reportMonthAdapter.notifyDataSetChanged();
				reportMonth.setDx(0);
			}
			if (user instanceof UserRelation) {
				relationUserId = user.getId();
			} else {
				relationUserId = null;
			}
			heightRise = 0;
			weightRise = 0;
			dpageIndex = 1;
			mpageIndex = 1;
			
			heightRiseText.setText("+" + 0 + "cm");
			weightRiseText.setText("+" + 0 + "kg");
			
			loadDay(relationUserId);
			loadMonth(relationUserId);
		}
	}

	/**
	 * isLoadDay is cleared before anything else, so any outcome, including an error, lets the next
	 * scroll request again. The extra carries the increases, formatted with up to two fraction
	 * digits, with an explicit "+" for non-negative values; for example, 1.234 gives "+1.23cm" and
	 * -0.5 gives "-0.5cm".
	 */
	Request.ResultListener<ArrayList<HealthData>> dayListener = new Request.ResultListener<ArrayList<HealthData>>() {
		@Override
		public void onResult(ProgressDialog dialog, int errorCode, ArrayList<HealthData> resultList, Object extra) {
			isLoadDay = false;
			if (extra != null) {
				heightRise = ((HealthData) extra).heightIncrease;
				weightRise = ((HealthData) extra).weightIncrease;
				if (numberFormat == null) {
					numberFormat = DecimalFormat.getNumberInstance();
				}
				numberFormat.setMaximumFractionDigits(2);
				if(heightRise >= 0) {
					heightRiseText.setText("+" + numberFormat.format(heightRise) + "cm");
				} else {
					heightRiseText.setText(numberFormat.format(heightRise) + "cm");
				}

				if(weightRise >= 0) {
					weightRiseText.setText("+" + numberFormat.format(weightRise) + "kg");
				} else {
					weightRiseText.setText(numberFormat.format(weightRise) + "kg");
				}
			}
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (progress1.getVisibility() == View.VISIBLE) {
						progress1.setVisibility(View.INVISIBLE);
					}
					if (text1.getVisibility() == View.VISIBLE) {
						text1.setVisibility(View.INVISIBLE);
						text1.setClickable(false);
					}
					if (dayList == null) {
						dayList = new ArrayList<HealthData>();
					}
					// Each page is reversed and put in front of the existing entries. For example,
					// shown [C, D] plus a page [B, A] becomes [A, B, C, D].
					Collections.reverse(resultList);
					dayList.addAll(0, resultList);
					reportDayAdapter.setData(dayList);
					reportDayAdapter.notifyDataSetChanged();
					
					// Only after the first page, and when more than five entries exist, does the
					// list jump to its right end.
					if(dpageIndex == 1 && dayList.size() > 5) {
						reportDay.scrollToRight();
					}
					
					// The index advances only on a non-empty page. An empty non-null page leaves
					// the index and indicators unchanged, so the next scroll asks for the same
					// page again.
					dpageIndex++;
				}
			} else {
				// A null list with error code 0 means no data, and any other code means a load
				// error. Either message appears only on the first page; later failures are silent
				// and leave dpageIndex unchanged for a retry.
				if(errorCode == 0){
					if (dpageIndex == 1) {
						if (progress1.getVisibility() == View.VISIBLE) {
							progress1.setVisibility(View.INVISIBLE);
						}
						text1.setVisibility(View.VISIBLE);
						text1.setText(R.string.report_nodata);
						text1.setClickable(true);
					}
				} else {
					if (dpageIndex == 1) {
						if (progress1.getVisibility() == View.VISIBLE) {
							progress1.setVisibility(View.INVISIBLE);
						}
						text1.setVisibility(View.VISIBLE);
						text1.setText(R.string.report_loaderror);
						text1.setClickable(true);
					}
				}
			}
		}
	};

	/**
	 * For the first page, a spinner and an empty message view are shown. The flag is set before
	 * the request so scroll callbacks wait for the listener.
	 */
	private void loadDay(String relationUserId) {
		if (dataAction == null) {
			dataAction = new DataAction(getActivity());
		}
		if (dpageIndex == 1) {
			progress1.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			text1.setText("");
		}
		isLoadDay = true;
		dataAction.load("d", relationUserId, dpageIndex, pageSize, dayListener);
	}

	/**
	 * Mirrors dayListener for the month views, mpageIndex and monthList. Both listeners write the
	 * same rise fields and labels, so whichever answers last sets them.
	 */
	Request.ResultListener<ArrayList<HealthData>> monthListener = new Request.ResultListener<ArrayList<HealthData>>() {
		@Override
		public void onResult(ProgressDialog dialog, int errorCode, ArrayList<HealthData> resultList, Object extra) {
			isLoadMonth = false;
			if (extra != null) {
				heightRise = ((HealthData) extra).heightIncrease;
				weightRise = ((HealthData) extra).weightIncrease;
				if (numberFormat == null) {
					numberFormat = DecimalFormat.getNumberInstance();
				}
				numberFormat.setMaximumFractionDigits(2);
				if(heightRise >= 0) {
					heightRiseText.setText("+" + numberFormat.format(heightRise) + "cm");
				} else {
					heightRiseText.setText(numberFormat.format(heightRise) + "cm");
				}

				if(weightRise >= 0) {
					weightRiseText.setText("+" + numberFormat.format(weightRise) + "kg");
				} else {
					weightRiseText.setText(numberFormat.format(weightRise) + "kg");
				}
			}
			if (resultList != null) {
				if (resultList.size() > 0) {
					if (progress2.getVisibility() == View.VISIBLE) {
						progress2.setVisibility(View.INVISIBLE);
					}
					if (text2.getVisibility() == View.VISIBLE) {
						text2.setVisibility(View.INVISIBLE);
						text2.setClickable(false);
					}
					if (monthList == null) {
						monthList = new ArrayList<HealthData>();
					}
					Collections.reverse(resultList);
					monthList.addAll(0, resultList);
					reportMonthAdapter.setData(monthList);
					reportMonthAdapter.notifyDataSetChanged();
					
					if(mpageIndex == 1 && monthList.size() > 5) {
						reportMonth.scrollToRight();
					}
					mpageIndex++;
				}
			} else {
				if(errorCode == 0){
					if (mpageIndex == 1) {
						if (progress2.getVisibility() == View.VISIBLE) {
							progress2.setVisibility(View.INVISIBLE);
						}
						text2.setVisibility(View.VISIBLE);
						text2.setText(R.string.report_nodata);
						text2.setClickable(true);
					}
				} else {
					if (mpageIndex == 1) {
						if (progress2.getVisibility() == View.VISIBLE) {
							progress2.setVisibility(View.INVISIBLE);
						}
						text2.setVisibility(View.VISIBLE);
						text2.setText(R.string.report_loaderror);
						text2.setClickable(true);
					}
				}
			}
		}
	};
	
	/**
	 * Same as loadDay, but requests the "m" series with mpageIndex and reports to monthListener.
	 */
	private void loadMonth(String relationUserId) {
		if (dataAction == null) {
			dataAction = new DataAction(getActivity());
		}
		if (mpageIndex == 1) {
			progress2.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			text2.setText("");
		}
		isLoadMonth = true;
		dataAction.load("m", relationUserId, mpageIndex, pageSize, monthListener);
	}
}
