/*
 * Shows a score view above four labelled progress bars filled with fixed sample values. Tapping
 * the first two bars steps the score's percentage through a fixed cycle. The inflated view is
 * cached and reused across view re-creation.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltarex.growup.view.LineProgressBar;
import com.zaltarex.growup.view.ScoreView;

public class Fragment1_delete extends BaseFragment implements View.OnClickListener {

    View rootView;
    ScoreView scoreView;
    LineProgressBar jirouBar, shuiBar, gutouBar, zhuBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_layout1_delete, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, even when the view is cached, so the bars are set up again
        // each time.
        init(view);
    }

    private void init(View view) {
        scoreView = (ScoreView) view.findViewById(R.id.score_view);
        scoreView.setDrawable(R.drawable.temp4);

        jirouBar = (LineProgressBar) view.findViewById(R.id.line_bar1);
        shuiBar = (LineProgressBar) view.findViewById(R.id.line_bar2);
        gutouBar = (LineProgressBar) view.findViewById(R.id.line_bar3);
        zhuBar = (LineProgressBar) view.findViewById(R.id.line_bar4);
        jirouBar.setLabelText("肌肉：");
        jirouBar.setStatusText("标准");
        jirouBar.setLeftDrawable(R.drawable.jitui);
        jirouBar.setRightDrawable(R.drawable.right_arrow);
        jirouBar.setPrecent(0.453f);
        shuiBar.setLabelText("水分：");
        shuiBar.setStatusText("标准");
        shuiBar.setLeftDrawable(R.drawable.water);
        shuiBar.setRightDrawable(R.drawable.right_arrow);
        shuiBar.setPrecent(0.5f);
        gutouBar.setLabelText("骨骼：");
        gutouBar.setStatusText("标准");
        gutouBar.setLeftDrawable(R.drawable.gutou);
        gutouBar.setRightDrawable(R.drawable.right_arrow);
        gutouBar.setPrecent(0.854f);
        zhuBar.setLabelText("成长：");
        zhuBar.setStatusText("标准");
        zhuBar.setLeftDrawable(R.drawable.zhu);
        zhuBar.setRightDrawable(R.drawable.right_arrow);
        zhuBar.setPrecent(0.457f);
        // Only the first two bars respond to taps; the other two have no listener.
        jirouBar.setOnClickListener(this);
        shuiBar.setOnClickListener(this);
    }

    /**
     * Each of these is the score percentage shown on the next tap of its bar.
     */
    private float temp = 0.2f;
    private float temp1 = 0.25f;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_bar1:
                scoreView.setScorePrecent(temp);
                // The score steps up by 0.2 per tap; once the value passes 1 it resets to 0.
                temp += 0.2;
                if (temp > 1)
                    temp = 0;
                break;
            case R.id.line_bar2:
                scoreView.setScorePrecent(temp1);
                // The score cycles 0.25, 0.5, 0.75, 1 and then 0, because 1.25 is the first value
                // above 1.
                temp1 += 0.25;
                if (temp1 > 1)
                    temp1 = 0;
                break;
            default:
                break;
        }
    }
}
