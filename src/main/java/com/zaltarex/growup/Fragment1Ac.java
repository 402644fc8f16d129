/*
 * Shows one user's height, weight and BMI standing on a ring-shaped head view, and lets the user
 * pick new height or weight through dialogs that report to listeners supplied by the host. After
 * the view is created, init binds the views, loads the BMI standard row for the user's month age
 * and sex to build the ring's segments, and starts the head image load; initData then fills the
 * BMI, height, weight and prediction items and turns the ring to the user's BMI. notifyDataChanged
 * reruns initData on the same user object. While the page is resumed and not scanning, a repeating
 * CountDownTimer jiggles the head view every few seconds; startScan and stopScan switch between
 * the scan animation and that jiggle.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Bmi;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.HeightPicker;
import com.zaltarex.growup.dialog.WeightPicker;
import com.zaltarex.growup.util.BmiUtil;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.view.CircleUserHead;
import com.zaltarex.growup.view.ItemView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class Fragment1Ac extends BaseFragment implements View.OnClickListener {

    private LinearLayout myHeightWrapper, myWeightWrapper, heightWeightWrapper;
    private TextView myHeight, myWeight;
    private CircleUserHead headview;
    private ItemView itemBmi, itemHeight, itemWeight, itemPrediction, itemSuggest;
    View rootView;
    /**
     * Shared by every fill method and saved into the state bundle under "user", so on re-creation
     * it comes back before onViewCreated reads it.
     */
    AbstractUser user;
    /**
     * Created lazily by whichever fill method runs first and shared by all of them; with at most
     * one fraction digit, 120.46 formats as "120.5" and 120.0 as "120".
     */
    NumberFormat numberFormat;
    NumberFormat precentFormat;
    /**
     * Drives the repeating jiggle; startShake replaces it and cancelShake stops it.
     */
    CountDownTimer shakeTimer;

    /**
     * The listeners given here are handed to the pickers, which call them with the picked value.
     */
    public Fragment1Ac(AbstractUser user, WeightPicker.OnWeightPickListener onWeightPickListener, HeightPicker.OnHeightPickListener onHeightPickListener) {
        this.user = user;
        this.onWeightPickListener = onWeightPickListener;
        this.onHeightPickListener = onHeightPickListener;
    }

    /**
     * Used when the fragment manager re-creates the page; onCreate then restores the user, and
     * the host, the home fragment, takes the picked values.
     */
    public Fragment1Ac() {
    }

    /**
     * When the page is re-created through the no-argument constructor, user is null, so it is read
     * back from the bundle. The parent fragment must then implement both picker listener
     * interfaces, or the casts throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null && savedInstanceState != null) {
            user = savedInstanceState.getParcelable("user");
            onWeightPickListener = (WeightPicker.OnWeightPickListener) getParentFragment();
            onHeightPickListener = (HeightPicker.OnHeightPickListener) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on each call; attachToRoot is false because the fragment manager
        // adds it to the container.
        return inflater.inflate(R.layout.fragment_layout1ac1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because initData writes into the views that init looks up.
        init(view);
        initData(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        // headview is null before the view exists; the jiggle is started only when no scan is
        // running, so the two animations never overlap.
        if (headview != null && !headview.isScaning())
            startShake();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the timer so its ticks do not keep animating an off-screen view; onResume starts
        // it again.
        cancelShake();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // stopScan also restarts the jiggle timer, which then runs until onStop cancels it.
        if (hidden)
            stopScan();
    }

    private void init(View view) {
        headview = (CircleUserHead) view.findViewById(R.id.headview);
        heightWeightWrapper = (LinearLayout) view.findViewById(R.id.heightWeightWrapper);
        myHeightWrapper = (LinearLayout) view.findViewById(R.id.myHeightWrapper);
        myHeight = (TextView) view.findViewById(R.id.myHeight);
        myWeightWrapper = (LinearLayout) view.findViewById(R.id.myWeightWrapper);
        myWeight = (TextView) view.findViewById(R.id.myWeight);

        itemBmi = (ItemView) view.findViewById(R.id.item1);
        itemHeight = (ItemView) view.findViewById(R.id.item2);
        itemWeight = (ItemView) view.findViewById(R.id.item3);
        itemPrediction = (ItemView) view.findViewById(R.id.item4);
        itemSuggest = (ItemView) view.findViewById(R.id.item5);

        myHeightWrapper.setOnClickListener(this);
        myWeightWrapper.setOnClickListener(this);
        itemBmi.setOnClickListener(this);
        itemHeight.setOnClickListener(this);
        itemWeight.setOnClickListener(this);
        itemPrediction.setOnClickListener(this);
        itemSuggest.setOnClickListener(this);
        // Any database or parsing failure is printed and swallowed, leaving the ring without
        // segments.
        try {
            int age = user.monthAge();
            // Ages above 227 months are clamped to 228, so a 300-month-old user is looked up as
            // 228.
            if (age > 227) age = 228;
            Selector selector = Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", user.sex);
            Bmi bmi = DatabaseHelper.getDbUtils().findFirst(selector);
            // The fallback gets the unclamped month age, not the clamped value used in the query.
            if (bmi == null) {
                bmi = BmiUtil.getBmi(getActivity(), user.monthAge(), user.sex);
            }
            if (bmi != null) {
                // Six boundaries (the row's min, its four thresholds and its max) bound five
                // segments, each paired with one label and one colour in the same order.
                headview.setCircleItem(
                        new String[]{"营养不良", "偏瘦", "健康", "偏胖", "肥胖"},
                        new int[]{0xff703593, 0xff4385f5, 0xff64b044, 0xfffbcb43, 0xffdc4437},
                        new float[]{bmi.min(), bmi.malnu, bmi.thin, bmi.normal, bmi.fat, bmi.max()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the concrete User type starts the scan here; other AbstractUser types begin without
        // it.
        if (user instanceof User) {
            headview.startArcScanAnimator();
        }
        // initData calls showImage again, but the second call loads nothing once the tag matches
        // and a drawable is set.
        showImage(user.headIcon, headview);
    }

    WeightPicker.OnWeightPickListener onWeightPickListener;
    HeightPicker.OnHeightPickListener onHeightPickListener;
    /**
     * Each picker is built on its first tap and reused, so its listener is attached only once.
     */
    WeightPicker weightPicker;
    HeightPicker heightPicker;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myHeightWrapper:
                if (heightPicker == null) {
                    heightPicker = new HeightPicker(getActivity());
                    heightPicker.setCanceledOnTouchOutside(true);
                    heightPicker.setOnPickListener(onHeightPickListener);
                }
                // The picker starts from the shown user's value, which the text shows formatted
                // for the device's locale.
                heightPicker.setValue(user.height);
                heightPicker.show();
                break;
            case R.id.myWeightWrapper:
                if (weightPicker == null) {
                    weightPicker = new WeightPicker(getActivity());
                    weightPicker.setCanceledOnTouchOutside(true);
                    weightPicker.setOnPickListener(onWeightPickListener);
                }
                weightPicker.setValue(user.weight);
                weightPicker.show();
                break;
            // The three instruction items open the same screen; the "type" extra selects which
            // topic it shows.
            case R.id.item1:
                Intent intent1=new Intent(getActivity(), HealthInstructionActivity.class);
                intent1.putExtra("type","bmi");
                startActivity(intent1);
                break;
            case R.id.item2:
                Intent intent2=new Intent(getActivity(), HealthInstructionActivity.class);
                intent2.putExtra("type","height");
                startActivity(intent2);
                break;
            case R.id.item3:
                Intent intent3=new Intent(getActivity(), HealthInstructionActivity.class);
                intent3.putExtra("type","weight");
                startActivity(intent3);
                break;
            case R.id.item4:
                Intent intent4=new Intent(getActivity(), HeightForecastActivity.class);
                startActivity(intent4);
                break;
            case R.id.item5:
                Intent intent5=new Intent(getActivity(), SuggestActivity.class);
                // Attaches the application's current user, which may differ from the user shown
                // here; when there is none, the extra is simply absent.
                if (GApplication.getCurrentUser()!=null){
                    intent5.putExtra("user",GApplication.getCurrentUser());
                }
                startActivity(intent5);
                break;
        }
    }

    /**
     * A null user changes nothing, leaving every view as it was.
     */
    private void initData(AbstractUser user) {
        if (user != null) {
            if (numberFormat == null) {
                numberFormat = DecimalFormat.getIntegerInstance();
            }
            numberFormat.setMaximumFractionDigits(1);
            myWeight.setText(numberFormat.format(user.weight));
            myHeight.setText(numberFormat.format(user.height));
            setBmiItem(user);
            setHeightItem(user);
            setWeightItem(user);
            heightPrediction(user);
            setSuggestItem(user);
            // Skipped when either value is 0, so the ring keeps its earlier position instead of
            // turning to a meaningless BMI.
            if (user.weight != 0 && user.height != 0) {
                float BMI = Bmi.getBmi(user.weight, user.height);
                headview.turn(BMI);
            }
            // Only users older than 18 years lose the two items; at exactly 18 they stay visible.
            if (user.yearAge() > 18) {
                itemPrediction.setVisibility(View.GONE);
                itemSuggest.setVisibility(View.GONE);
            } else {
                itemPrediction.setVisibility(View.VISIBLE);
                itemSuggest.setVisibility(View.VISIBLE);
            }
            showImage(user.headIcon, headview);
        }
    }

    /**
     * 设置bmi项目
     */
    private void setBmiItem(AbstractUser user) {
        if (user != null) {
            try {
                if (numberFormat == null) {
                    numberFormat = DecimalFormat.getIntegerInstance();
                }
                numberFormat.setMaximumFractionDigits(1);
                Bmi bmiStandard = null;
                int age = user.monthAge();
                if (age > 227) age = 228;
                Selector selector = Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", user.sex);
                // Same query as in init, but here the first row is taken from findAll and there is
                // no BmiUtil fallback.
                List<Bmi> bmis = DatabaseHelper.getDbUtils().findAll(selector);
                if (bmis != null && bmis.size() > 0) {
                    bmiStandard = bmis.get(0);
                }
                float BMI = Bmi.getBmi(user.weight, user.height);
                // A BMI of 0 means no data. When the BMI is non-zero but no standard row exists,
                // itemBmi keeps its previous text.
                if (BMI == 0) {
                    itemBmi.setText("--");
                    itemBmi.setStatusText("");
                } else if (bmiStandard != null) {
                    // With thin=15, normal=18 and fat=20, a BMI of 17.2 fails the first test and
                    // passes the second, giving the normal label. The malnourished threshold is
                    // not checked here, so any BMI below thin gets the thin label.
                    if (BMI < bmiStandard.thin) {
                        itemBmi.setStatusText(getString(R.string.thin));
                        itemBmi.setText(numberFormat.format(BMI));
                    } else if (BMI < bmiStandard.normal) {
                        itemBmi.setStatusText(getString(R.string.normal));
                        itemBmi.setText(numberFormat.format(BMI));
                    } else if (BMI < bmiStandard.fat) {
                        itemBmi.setStatusText(getString(R.string.fat));
                        itemBmi.setText(numberFormat.format(BMI));
                    } else {
                        itemBmi.setStatusText(getString(R.string.bigfat));
                        itemBmi.setText(numberFormat.format(BMI));
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 身高
     */
    private void setHeightItem(AbstractUser user) {
        if (user != null) {
            try {
                if (numberFormat == null) {
                    numberFormat = DecimalFormat.getIntegerInstance();
                }
                numberFormat.setMaximumFractionDigits(1);
                // The previous saved record is the baseline for showing growth since the last
                // measurement.
                HealthRecord record = HealthRecord.lastRecord(user);//上次记录

                if (record != null) {
                    // With a current height of 120.5 and a last record of 118, the rise is 2.5 and
                    // the item reads "+2.5cm"; a rise of zero or less falls back to the current
                    // height.
                    float heightRise = user.height - record.height;
                    if (heightRise > 0) {
                        itemHeight.setLabelText(R.string.height_rise);
                        itemHeight.setText("+" + numberFormat.format(heightRise) + "cm");
                    } else {
                        if (user.height > 0) {
                            itemHeight.setLabelText(R.string.height_my);
                            itemHeight.setText(numberFormat.format(user.height) + "cm");
                        } else {
                            itemHeight.setLabelText(R.string.height_rise);
                            itemHeight.setText("--");
                        }
                    }
                } else {
                    if (user.height > 0) {
                        itemHeight.setLabelText(R.string.height_my);
                        itemHeight.setText(numberFormat.format(user.height) + "cm");
                    } else {
                        itemHeight.setLabelText(R.string.height_rise);
                        itemHeight.setText("--");
                    }
                }

                if (user.height > 0) {
                    // Every sex value other than "M" maps to SEX_GIRL. A null sex throws here, the catch
                    // swallows it, and the status text is left unchanged.
                    int sexInt = (user.sex.equals("M") ? ChildData.SEX_BOY : ChildData.SEX_GIRL);
                    float month = user.monthAge();
                    // The month age is clamped to 216 before the lookup, so older users are
                    // compared at 216 months.
                    if (month > 216)
                        month = 216;
                    double scale = ChildData.getChildScaleByData(month, user.height, sexInt, ChildData.DATA_TYPE_HEIGHT);
                    // A fraction above 1 is capped at 0.99 so the text reads "99%", while exactly
                    // 1 still shows "100%". NaN clears the status text and leaves the method
                    // early.
                    if (scale > 1) {
                        scale = 0.99d;
                    } else if (Double.isNaN(scale)) {
                        itemHeight.setStatusText("");
                        return;
                    }
                    if (precentFormat == null)
                        precentFormat = DecimalFormat.getPercentInstance();
                    precentFormat.setMaximumFractionDigits(1);
                    // The percent format shows one fraction digit, so 0.853 becomes "85.3%" in the
                    // status text.
                    itemHeight.setStatusText(getString(R.string.surpass1, precentFormat.format(scale)));
                }else{
                    itemHeight.setStatusText("");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 体重
     */
    private void setWeightItem(AbstractUser user) {
        if (user != null) {
            try {
                if (numberFormat == null) {
                    numberFormat = DecimalFormat.getIntegerInstance();
                }
                numberFormat.setMaximumFractionDigits(1);
                // Same flow as setHeightItem, with weight in kg: a current weight of 21 against a
                // last record of 20.2 shows "+0.8kg".
                HealthRecord record = HealthRecord.lastRecord(user);//上次记录
                if (record != null) {
                    float weightRise = user.weight - record.weight;
                    if (weightRise > 0) {
                        itemWeight.setLabelText(R.string.weight_rise);
                        itemWeight.setText("+" + numberFormat.format(weightRise) + "kg");
                    } else {
                        if (user.weight > 0) {
                            itemWeight.setLabelText(R.string.weight_my);
                            itemWeight.setText(numberFormat.format(user.weight) + "kg");
                        } else {
                            itemWeight.setLabelText(R.string.weight_rise);
                            itemWeight.setText("--");
                        }
                    }
                } else {
                    if (user.weight > 0) {
                        itemWeight.setLabelText(R.string.weight_my);
                        itemWeight.setText(numberFormat.format(user.weight) + "kg");
                    } else {
                        itemWeight.setLabelText(R.string.weight_rise);
                        itemWeight.setText("--");
                    }
                }

                if (user.weight > 0) {
                    // The sex mapping and null-sex behaviour are the same as in setHeightItem, and
                    // the catch below also swallows the exception.
                    int sexInt = (user.sex.equals("M") ? ChildData.SEX_BOY : ChildData.SEX_GIRL);
                    float month = user.monthAge();
                    if (month > 216)
                        month = 216;
                    double scale = ChildData.getChildScaleByData(month, user.weight, sexInt, ChildData.DATA_TYPE_WEIGHT);
                    if (scale > 1) {
                        scale = 0.99d;
                    } else if (Double.isNaN(scale)) {
                        itemWeight.setStatusText("");
                        return;
                    }
                    if (precentFormat == null)
                        precentFormat = DecimalFormat.getPercentInstance();
                    precentFormat.setMaximumFractionDigits(1);
                    itemWeight.setStatusText(getString(R.string.surpass1, precentFormat.format(scale)));
                }else{
                    itemWeight.setStatusText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 身高预测
     */
    private void heightPrediction(AbstractUser user) {
        // There is no try block here, so a null sex throws out of initData and the steps after it
        // do not run.
        if (user != null) {
            float fatherHeight = user.fatherHeight;
            float matherHeight = user.motherHeight;
            int sexInt = (user.sex.equals("M") ? ChildData.SEX_BOY : ChildData.SEX_GIRL);
            // The prediction depends only on the parents' heights and sex. It is computed even
            // when itemPrediction is hidden.
            double futureHeight = ChildData.getFutureHeight(fatherHeight, matherHeight, sexInt);
            if (numberFormat == null) {
                numberFormat = DecimalFormat.getIntegerInstance();
            }
            numberFormat.setMaximumFractionDigits(1);
            // The predicted height uses the same one-fraction-digit format as the other items, for
            // example "168.3cm".
            itemPrediction.setText(numberFormat.format(futureHeight) + "cm");
            itemPrediction.setStatusText(getString(R.string.height_prediction_state));
        }
    }

    /**
     * 健康建议
     */
    private void setSuggestItem(AbstractUser user) {
    }


    /**
     * An image is loaded only when a name is given and either it differs from the head's tag or no
     * drawable is set yet.
     */
    public void showImage(String imageName, final CircleUserHead head) {
        if (imageName != null && head != null && (!imageName.equals(head.getTag()) || head.getHeadDrawable() == null))
            Glide.with(this).load("http://images.example/growth/FileCenter!showImage2.zk?type=nml&name=" + imageName).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The tag is set only on success, so a failed load is attempted again on the
                    // next call with the same name.
                    head.setTag(imageName);
                    head.setHeadBitmap(bitmap);
                }
            });
    }

    /**
     * Re-reads the last record and the BMI standard for the same user object, so the host must
     * update that object first; the ring segments built in init are not rebuilt.
     */
    public void notifyDataChanged() {
        initData(user);
    }

    /**
     * The scan and the jiggle are mutually exclusive: starting a scan stops the timer, and
     * stopping it restarts the timer.
     */
    public void startScan() {
        headview.startArcScanAnimator();
        cancelShake();
    }

    public void stopScan() {
        headview.stopScan();
        startShake();
    }

    public void startWeightAnimation() {
        // Scales around the view's centre. With CycleInterpolator(3), the 2400 ms run holds three
        // sine cycles of 800 ms each, swinging the scale between 0.8 and 1.2 and ending back at 1.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2400);
        scaleAnimation.setRepeatMode(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new CycleInterpolator(3));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1);
        alphaAnimation.setDuration(2400);
        alphaAnimation.setRepeatMode(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setInterpolator(new CycleInterpolator(3));

        // Clearing first lets a repeated call restart the pulse instead of stacking it on one that
        // is still running.
        heightWeightWrapper.clearAnimation();
        myWeightWrapper.clearAnimation();
        heightWeightWrapper.startAnimation(alphaAnimation);
        myWeightWrapper.startAnimation(scaleAnimation);
    }

    /**
     * Same pulse as startWeightAnimation, applied to the height wrapper instead.
     */
    public void startHeightAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2400);
        scaleAnimation.setRepeatMode(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new CycleInterpolator(3));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1);
        alphaAnimation.setDuration(2400);
        alphaAnimation.setRepeatMode(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setInterpolator(new CycleInterpolator(3));

        heightWeightWrapper.clearAnimation();
        myHeightWrapper.clearAnimation();
        heightWeightWrapper.startAnimation(alphaAnimation);
        myHeightWrapper.startAnimation(scaleAnimation);
    }

    private void startShake() {
        // Any previous timer is cancelled so that only one ticks at a time.
        if (shakeTimer != null) {
            shakeTimer.cancel();
        }
        // Ticks about every 5 seconds for 60 seconds; onFinish starts a fresh timer, so the jiggle
        // repeats until cancelShake is called.
        shakeTimer = new CountDownTimer(60 * 1000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                playJumpAnimation();
            }

            @Override
            public void onFinish() {
                startShake();
            }
        };
        shakeTimer.start();
    }

    private void cancelShake() {
        if (shakeTimer != null) {
            shakeTimer.cancel();
        }
    }

    private void playJumpAnimation() {
        // Moves up to 10 pixels along x. CycleInterpolator(5) makes five back-and-forth swings
        // between -10 and +10 within 1000 ms, 200 ms each, ending at the start position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new CycleInterpolator(5));
        headview.startAnimation(translateAnimation);
    }
}
