/*
 * Shows text that folds to ten lines behind a toggle label when it runs longer. onLayout checks
 * the line count once per cleared flag: short text hides the toggle, and long text posts
 * InnerRunnable, which flips between folded and expanded. A toggle click or a setCollapsibleState
 * call clears flag and requests layout so the check runs again.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int DEFAULT_MAX_LINE_COUNT = 10;// 超过此行数折叠
    public static final int COLLAPSIBLE_STATE_NONE = 0;// 无需折叠，text的内容行数不超过10行
    public static final int COLLAPSIBLE_STATE_SHRINKUP = 1;// 折叠状态（收起）
    public static final int COLLAPSIBLE_STATE_SPREAD = 2;// 伸展状态（展开）

    /**
     * Toggle label: it shows the spread string while folded and the shrinkup string while
     * expanded.
     */
    private TextView contentOp;// 展开、收起
    private TextView content;

    private int mState;// 当前状态
    private String shrinkup, spread;

    private InnerRunnable runnable = new InnerRunnable();
    private boolean flag;// 本次布局是否已处理过折叠

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shrinkup = context.getString(R.string.content_shrinkup);
        spread = context.getString(R.string.content_spread);

        // Inflating with this as root returns this view itself, so the padding and lookups below
        // apply to it.
        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        content = (TextView) view.findViewById(R.id.content_tv);
        contentOp = (TextView) view.findViewById(R.id.content_op);

        contentOp.setOnClickListener(this);
    }

    /**
     * Values other than the three constants are ignored; with long text, SPREAD makes the next
     * check fold and SHRINKUP makes it expand.
     */
    public void setCollapsibleState(int state) {
        if (state == COLLAPSIBLE_STATE_NONE || state == COLLAPSIBLE_STATE_SHRINKUP
                || state == COLLAPSIBLE_STATE_SPREAD) {
            flag = false;
            mState = state;
            requestLayout();
        }
    }

    public TextView getInnerTextView() {
        return content;
    }

    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        content.setText(charSequence, bufferType);
        // flag is not cleared here, so the text folds only when a check runs with flag false.
        mState = COLLAPSIBLE_STATE_SPREAD;
        requestLayout();
    }

    public void setText(CharSequence text) {
        content.setText(text);
        mState = COLLAPSIBLE_STATE_SPREAD;
        requestLayout();
    }

    public void setMovementMethod(MovementMethod movement) {
        content.setMovementMethod(movement);
    }

    public void setAutoLinkMask(int mask) {
        content.setAutoLinkMask(mask);
    }

    public void setLineSpacing(float add, float mult) {
        content.setLineSpacing(add, mult);
    }

    @Override
    public void onClick(View v) {
        // The check posts InnerRunnable again, which reads mState and flips it.
        flag = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!flag) {
            flag = true;

            // Example: 8 lines gives NONE with the toggle hidden; 15 lines in SPREAD posts the
            // runnable, which caps the text at 10 lines and shows the spread label.
            if (content.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                mState = COLLAPSIBLE_STATE_NONE;
                contentOp.setVisibility(GONE);
                content.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
            } else {
                // Posted so that the max-lines and visibility changes, which request another
                // layout, run after this pass ends.
                post(runnable);
            }
        }
    }

    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            if (mState == COLLAPSIBLE_STATE_SPREAD) {
                content.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                contentOp.setVisibility(VISIBLE);
                contentOp.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                content.setMaxLines(Integer.MAX_VALUE);
                contentOp.setVisibility(VISIBLE);
                contentOp.setText(shrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
            }
        }
    }
}
