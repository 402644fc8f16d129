/*
 * A four-tab bottom bar. It inflates a layout of four frames, each holding a label TextView with a
 * top icon, a count label and a badge image, and it tracks which tab is selected. Clicks and
 * setSelect both go through changeBottomButtonState, which restores the previously selected tab
 * from its SelectButton record and marks the new one, while selectId keeps the index. initDrawable
 * must load drawables and colors before the first selection, which is why init calls them in that
 * order. A click on a new tab is reported by index to the nested OnClickListener; showNotice and
 * showBadge update the per-tab indicators.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class BottomButton extends LinearLayout implements View.OnClickListener {
    /**
     * Frames for the four tabs, numbered 0 to 3 in the same order as the text, count, badge and
     * drawable fields below.
     */
    FrameLayout button_0;
    FrameLayout button_1;
    FrameLayout button_2;
    FrameLayout button_3;
    TextView button0_text;
    TextView button1_text;
    TextView button2_text;
    TextView button3_text;

    /**
     * These are TextViews that show a numeric count; showNotice sets their text and visibility.
     */
    TextView image0;
    TextView image1;
    TextView image2;
    TextView image3;

    /**
     * Indicator images with no number, shown or hidden by showBadge.
     */
    ImageView badge0;
    ImageView badge1;
    ImageView badge2;
    ImageView badge3;

    /**
     * Selected and unselected icon pairs for each tab, given 32dp bounds. changeBottomButtonState
     * puts them on the labels, and setDrawable can replace them.
     */
    Drawable button0_unselect;
    Drawable button0_select;
    Drawable button1_unselect;
    Drawable button1_select;
    Drawable button2_unselect;
    Drawable button2_select;
    Drawable button3_unselect;
    Drawable button3_select;
    int iconSelectColor;
    int iconUnselectColor;
    /**
     * Record of the currently selected tab, used to restore its unselected look when another tab
     * is chosen; it is null only until init makes the first selection.
     */
    SelectButton selectButton;
    /**
     * Text and background colors, read once from resources in initDrawable.
     */
    int buttonSelectTextColor;
    int buttonUnselectTextColor;
    int buttonSelectBackgroundColor;
    int buttonUnselectBackgroundColor;
    int selectId = 0;	//0-3

    public BottomButton(Context context) {
        super(context);
        init(context);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout as children of this view, so the findViewById calls below search
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.custom_bottom_button, this, true);

        button_0 = (FrameLayout)findViewById(R.id.bottom_button_0);
        button_1 = (FrameLayout)findViewById(R.id.bottom_button_1);
        button_2 = (FrameLayout)findViewById(R.id.bottom_button_2);
        button_3 = (FrameLayout)findViewById(R.id.bottom_button_3);

        button0_text = (TextView)findViewById(R.id.bottom_button_0_inner_text);
        button1_text = (TextView)findViewById(R.id.bottom_button_1_inner_text);
        button2_text = (TextView)findViewById(R.id.bottom_button_2_inner_text);
        button3_text = (TextView)findViewById(R.id.bottom_button_3_inner_text);

        image0 = (TextView)findViewById(R.id.bottom_button_0_inner_news);
        image1 = (TextView)findViewById(R.id.bottom_button_1_inner_news);
        image2 = (TextView)findViewById(R.id.bottom_button_2_inner_news);
        image3 = (TextView)findViewById(R.id.bottom_button_3_inner_news);


        badge0 = (ImageView)findViewById(R.id.bottom_button_0_inner_news1);
        badge1 = (ImageView)findViewById(R.id.bottom_button_1_inner_news1);
        badge2 = (ImageView)findViewById(R.id.bottom_button_2_inner_news1);
        badge3 = (ImageView)findViewById(R.id.bottom_button_3_inner_news1);

        // Must run before the first changeBottomButtonState call, which needs the drawables and
        // text colors loaded here.
        initDrawable();

        button_0.setOnClickListener(this);
        button_1.setOnClickListener(this);
        button_2.setOnClickListener(this);
        button_3.setOnClickListener(this);

        // Tab 0 starts selected, matching the default selectId of 0. selectButton is still null
        // here, so there is no previous tab to restore.
        changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);

    }

    /**
     * 改变按钮的状态
     */
    private void changeBottomButtonState(FrameLayout button, TextView target, Drawable select, Drawable unselect) {
        // Restores the previous tab: its background gets the unselected color, and its label gets
        // the unselected text color and its stored unselected icon. The new tab's label then gets
        // its selected icon and text color, and its unselected icon is saved in a fresh
        // SelectButton for the next switch.
        if (selectButton != null) {
            selectButton.button.setBackgroundColor(buttonUnselectBackgroundColor);
            selectButton.lastChoosed.setTextColor(buttonUnselectTextColor);
            selectButton.lastChoosed.setCompoundDrawables(null, selectButton.unselectDrawable, null, null);
        }
        target.setCompoundDrawables(null, select, null, null);
        target.setTextColor(buttonSelectTextColor);
        selectButton = new SelectButton(button, target, unselect);
    }

    /**
     * 初始化Drawable
     */
    private void initDrawable() {
        // 32dp converted to pixels, for example 96px at density 3. setCompoundDrawables needs
        // drawables whose bounds are already set, which is why every icon gets setBounds.
        int dp_32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getContext().getResources().getDisplayMetrics());
        iconUnselectColor = getContext().getResources().getColor(R.color.bottom_button_group_iconcolor_unselect);
        iconSelectColor = getContext().getResources().getColor(R.color.bottom_button_group_iconcolor_select);

        button0_unselect = getContext().getResources().getDrawable(R.drawable.bottom_icon1_unselect);
        button0_unselect.setBounds(0, 0, dp_32, dp_32);
        // SRC_ATOP tints the icon's opaque pixels with the color and keeps its alpha, so one tint
        // color per state serves all four tabs.
        button0_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
        button0_select = getContext().getResources().getDrawable(R.drawable.bottom_icon1_selected);
        button0_select.setBounds(0, 0, dp_32, dp_32);
        button0_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));

        button1_unselect = getContext().getResources().getDrawable(R.drawable.bottom_icon2_unselect);
        button1_unselect.setBounds(0, 0, dp_32, dp_32);
        button1_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
        button1_select = getContext().getResources().getDrawable(R.drawable.bottom_icon2_selected);
        button1_select.setBounds(0, 0, dp_32, dp_32);
        button1_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));

        button2_unselect = getContext().getResources().getDrawable(R.drawable.bottom_icon3_unselect);
        button2_unselect.setBounds(0, 0, dp_32, dp_32);
        button2_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
        button2_select = getContext().getResources().getDrawable(R.drawable.bottom_icon3_selected);
        button2_select.setBounds(0, 0, dp_32, dp_32);
        button2_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));

        button3_unselect = getContext().getResources().getDrawable(R.drawable.bottom_icon4_unselect);
        button3_unselect.setBounds(0, 0, dp_32, dp_32);
        button3_unselect.setColorFilter(new PorterDuffColorFilter(iconUnselectColor, PorterDuff.Mode.SRC_ATOP));
        button3_select = getContext().getResources().getDrawable(R.drawable.bottom_icon4_selected);
        button3_select.setBounds(0, 0, dp_32, dp_32);
        button3_select.setColorFilter(new PorterDuffColorFilter(iconSelectColor, PorterDuff.Mode.SRC_ATOP));

        // 文字颜色
        buttonSelectTextColor = getContext().getResources().getColor(R.color.bottom_button_group_textcolor_select);
        buttonUnselectTextColor = getContext().getResources().getColor(R.color.bottom_button_group_textcolor_unselect);

        // 背景颜色
        buttonSelectBackgroundColor = getContext().getResources().getColor(R.color.bottom_button_group_framecolor_select);
        buttonUnselectBackgroundColor  = getContext().getResources().getColor(R.color.bottom_button_group_framecolor_unselect);
        // Every tab starts with its unselected icon; init then switches tab 0 to its selected one.
        button0_text.setCompoundDrawables(null, button0_unselect, null, null);
        button1_text.setCompoundDrawables(null, button1_unselect, null, null);
        button2_text.setCompoundDrawables(null, button2_unselect, null, null);
        button3_text.setCompoundDrawables(null, button3_unselect, null, null);

    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing and does not notify the listener.
        // For example, right after construction a click on tab 0 is ignored.
        switch (v.getId()) {
            case R.id.bottom_button_0:
                if (selectId != 0) {
                    changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);
                    selectId = 0;
                    // selectId is updated before the listener runs, so getSelectId called inside
                    // the callback returns the new index.
                    if (listener != null) {
                        listener.onClick(0);
                    }
                }
                break;
            case R.id.bottom_button_1:
                if (selectId != 1) {
                    changeBottomButtonState(button_1, button1_text, button1_select, button1_unselect);
                    selectId = 1;
                    if (listener != null) {
                        listener.onClick(1);
                    }
                }
                break;
            case R.id.bottom_button_2:
                if (selectId != 2) {
                    changeBottomButtonState(button_2, button2_text, button2_select, button2_unselect);
                    selectId = 2;
                    if (listener != null) {
                        listener.onClick(2);
                    }
                }
                break;
            case R.id.bottom_button_3:
                if (selectId != 3) {
                    changeBottomButtonState(button_3, button3_text, button3_select, button3_unselect);
                    selectId = 3;
                    if (listener != null) {
                        listener.onClick(3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Programmatic selection. Unlike onClick it never calls the listener and does not skip the
     * current tab: selecting the current tab restores and then re-applies its selected look, so it
     * ends up unchanged. Ids outside 0 to 3 are ignored.
     */
    public void setSelect(int id) {
        switch (id) {
            case 0:
                changeBottomButtonState(button_0, button0_text, button0_select, button0_unselect);
                selectId = 0;
                break;
            case 1:
                changeBottomButtonState(button_1, button1_text, button1_select, button1_unselect);
                selectId = 1;
                break;
            case 2:
                changeBottomButtonState(button_2, button2_text, button2_select, button2_unselect);
                selectId = 2;
                break;
            case 3:
                changeBottomButtonState(button_3, button3_text, button3_select, button3_unselect);
                selectId = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Index of the selected tab, whether it was chosen by a click or by setSelect.
     */
    public int getSelectId() {
        return selectId;
    }

    /**
     * Counts above 99 show as "99+": 150 gives "99+" and 7 gives "7". Zero or a negative count
     * hides the label as INVISIBLE, which keeps its space in the layout. Positions outside 0 to 3
     * are ignored.
     */
    public void showNotice(int position, int d) {
        String text = d + "";
        if (d > 99) {
            text = "99+";
        }
        switch (position) {
            case 0:
                if (d > 0) {
                    image0.setVisibility(View.VISIBLE);
                    image0.setText(text);
                } else {
                    image0.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (d > 0) {
                    image1.setVisibility(View.VISIBLE);
                    image1.setText(text);
                } else {
                    image1.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (d > 0) {
                    image2.setVisibility(View.VISIBLE);
                    image2.setText(text);
                } else {
                    image2.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if (d > 0) {
                    image3.setVisibility(View.VISIBLE);
                    image3.setText(text);
                } else {
                    image3.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }

    /**
     * Uses the same visibility rule as showNotice, but only the sign of d matters, since the badge
     * shows no number.
     */
    public void showBadge(int position, int d) {
        switch (position) {
            case 0:
                if (d > 0) {
                    badge0.setVisibility(View.VISIBLE);
                } else {
                    badge0.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (d > 0) {
                    badge1.setVisibility(View.VISIBLE);
                } else {
                    badge1.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (d > 0) {
                    badge2.setVisibility(View.VISIBLE);
                } else {
                    badge2.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if (d > 0) {
                    badge3.setVisibility(View.VISIBLE);
                } else {
                    badge3.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }

    /**
     * This type is the nested interface below, which hides View.OnClickListener inside this class;
     * that is why the class declaration names View.OnClickListener in full.
     */
    OnClickListener listener;
    /**
     * Overloads View's setOnClickListener by parameter type: this one receives tab indices, while
     * the inner frames keep this view as their View click handler. Passing null stops
     * notifications, since onClick checks for null.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index, 0 to 3, of a tab that a click has newly selected; setSelect does not
     * call it.
     */
    public interface OnClickListener {
        public void onClick(int postion);
    }

    /**
     * Replaces a tab's icon pair. Both drawables get 32dp bounds here, but unlike initDrawable
     * this method applies no tint. If the tab is selected, its label shows the new selected icon
     * and the stored unselected icon is replaced, so when the tab later loses selection the new
     * icon appears instead of the old one.
     */
    public void setDrawable(int id, Drawable select, Drawable unselect) {

        int dp_32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getContext().getResources().getDisplayMetrics());
        select.setBounds(0, 0, dp_32, dp_32);
        unselect.setBounds(0, 0, dp_32, dp_32);

        switch (id) {
            case 0:
                button0_select = select;
                button0_unselect = unselect;
                if (selectId == id) {
                    button0_text.setCompoundDrawables(null, button0_select, null, null);
                    selectButton.unselectDrawable = unselect;
                } else {
                    button0_text.setCompoundDrawables(null, button0_unselect, null, null);
                }
                break;
            case 1:
                button1_select = select;
                button1_unselect = unselect;
                if (selectId == id) {
                    button1_text.setCompoundDrawables(null, button1_select, null, null);
                    selectButton.unselectDrawable = unselect;
                } else {
                    button1_text.setCompoundDrawables(null, button1_unselect, null, null);
                }
                break;
            case 2:
                button2_select = select;
                button2_unselect = unselect;
                if (selectId == id) {
                    button2_text.setCompoundDrawables(null, button2_select, null, null);
                    selectButton.unselectDrawable = unselect;
                } else {
                    button2_text.setCompoundDrawables(null, button2_unselect, null, null);
                }
                break;
            case 3:
                button3_select = select;
                button3_unselect = unselect;
                if (selectId == id) {
                    button3_text.setCompoundDrawables(null, button3_select, null, null);
                    selectButton.unselectDrawable = unselect;
                } else {
                    button3_text.setCompoundDrawables(null, button3_unselect, null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Snapshot of the selected tab: its frame, its label, and the icon to put back when it loses
     * selection. setDrawable may change unselectDrawable while the tab is still selected.
     */
    private class SelectButton {
        FrameLayout button;
        TextView lastChoosed;
        Drawable unselectDrawable;

        public SelectButton(FrameLayout button, TextView lastChoosed, Drawable unselect) {
            this.button = button;
            this.lastChoosed = lastChoosed;
            this.unselectDrawable = unselect;
        }

    }
}
