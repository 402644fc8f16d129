/*
 * Zoom-out slide transition. Each page shrinks to at least 0.85 and fades to at least 0.5 alpha as
 * it moves off center, with a small inward nudge so the gap between pages stays narrow. For the
 * page to the right, the first frame of a swipe picks a direction and puts a snapshot of `screen`
 * into `behiend` or `front`. `real` and that view are then scaled and faded as if they were the
 * two pages. Each page passing position -1, 0 or 1 triggers reset, which restores every view and
 * recycles the snapshot.
 */
package com.zaltarex.growup.viewpagertransformer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class ZoomOutSlideTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    View behiend;
    View real;
    View front;
    View screen;

    public ZoomOutSlideTransformer(View behiend, View real, View front, View screen) {
        this.behiend = behiend;
        this.real = real;
        this.front = front;
        this.screen = screen;
    }


    int direction = -1; //-1为无切换，1为向前切换，2为向后切换
    @Override
    protected void onTransform(View view, float position) {
        if (position >= -1 || position <= 1) {

        // Modify the default slide transition to
        // shrink the page as well
        final float height = view.getHeight();
        // Scale tracks the distance from center but stops at MIN_SCALE. Alpha maps that scale
        // linearly onto MIN_ALPHA..1. At position 0.1, scale is 0.9 and alpha is 0.5 + (0.05/0.15)
        // × 0.5 ≈ 0.67; at 0.15 or beyond, both reach their minimums.
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float vertMargin = height * (1 - scaleFactor) / 2;
        final float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
        float alpha = MIN_ALPHA +
                (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA);
        // Scale around the vertical center of the page
        view.setPivotY(0.5f * height);
        // Pulls the shrunken page back toward center by its horizontal margin, less half the
        // vertical margin. Width 1000, height 1600 and scale 0.9 give margins 50 and 80, so a
        // right-hand page moves by -50 + 40 = -10.
        if (position < 0) {
            view.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            view.setTranslationX(-horzMargin + vertMargin / 2);
        }

        // Scale the page down (between MIN_SCALE and 1)
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        // Fade the page relative to its size (between MIN_ALPHA and 1)
        view.setAlpha(alpha);




        // Only the right-hand page in (0,1] drives the extra views; the left page just triggers
        // reset when it lands on 0 or -1.
        if(position<=0f){

            if(position==0f || position==-1) {
                reset();
            }
        } else if (position <= 1f) {

            // Decided once per swipe. Below 0.5 the snapshot shows in `behiend`; above 0.5 it
            // shows in `front`; exactly 0.5 leaves the choice to the next frame.
            if(direction==-1){
                if (position < 0.5) {
                    if (screen.getWidth() > 0) {
                        screenShot = loadBitmapFromView(screen);
                        ((ImageView) behiend).setImageBitmap(screenShot);
                    }
                    direction = 1;
                    front.setVisibility(View.INVISIBLE);

                    behiend.setVisibility(View.VISIBLE);

                } else if(position > 0.5) {
                    if (screen.getWidth() > 0) {
                        screenShot = loadBitmapFromView(screen);
                        ((ImageView) front).setImageBitmap(screenShot);
                    }
                    direction = 2;
                    behiend.setVisibility(View.INVISIBLE);
                    front.setVisibility(View.VISIBLE);

                }
            }

            if(direction==1) {


                // Uses the mirrored offset 1 - position, so this view grows while the page
                // shrinks. At position 0.9, scaleFactor1 is 0.9 while scaleFactor is 0.85.
                final float scaleFactor1 = Math.max(MIN_SCALE, 1 - Math.abs(1 - position));

                        float alpha1 = MIN_ALPHA +
                        (scaleFactor1 - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA);

                // All of these views pivot on the vertical center of `screen`, not of themselves.
                // `real` moves in from one width to the left while `behiend` is pushed right by
                // the page offset.
                real.setPivotY(0.5f * screen.getHeight());
                real.setTranslationX(real.getWidth() * (position - 1));

                // Scale the page down (between MIN_SCALE and 1)
                real.setScaleX(scaleFactor1);
                real.setScaleY(scaleFactor1);
                real.setAlpha(alpha1);

                behiend.setPivotY(0.5f * screen.getHeight());
                behiend.setTranslationX(real.getWidth() * position);

                // Scale the page down (between MIN_SCALE and 1)
                behiend.setScaleX(scaleFactor);
                behiend.setScaleY(scaleFactor);
                behiend.setAlpha(alpha);


            } else if(direction==2) {

                // Mirror of the direction-1 case: `real` moves right with the page's own scale,
                // while `front` enters from the left with the mirrored scale.
                real.setPivotY(0.5f * screen.getHeight());
                real.setTranslationX(real.getWidth() * position);

                // Scale the page down (between MIN_SCALE and 1)
                real.setScaleX(scaleFactor);
                real.setScaleY(scaleFactor);

                real.setAlpha(alpha);


                final float scaleFactor1 = Math.max(MIN_SCALE, 1 - Math.abs(1 - position));

                float alpha1 = MIN_ALPHA +
                        (scaleFactor1 - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA);


                front.setPivotY(0.5f * screen.getHeight());
                front.setTranslationX(front.getWidth() * (position - 1));

                // Scale the page down (between MIN_SCALE and 1)
                front.setScaleX(scaleFactor1);
                front.setScaleY(scaleFactor1);

                front.setAlpha(alpha1);

            }




            if(position==1f){
                reset();
            }

        }

        }


    }

    /**
     * Clears only while a direction is set. It detaches the bitmaps from both ImageViews before
     * recycling the snapshot and makes `real` visible again.
     */
    private void reset() {
        if(direction!=-1) {
            direction = -1;

            behiend.setTranslationX(0f);
            behiend.setPivotY(0f);
            behiend.setScaleX(1f);
            behiend.setScaleY(1f);
            behiend.setAlpha(1f);
            ((ImageView) behiend).setImageBitmap(null);

            real.setVisibility(View.VISIBLE);
            real.setTranslationX(0f);
            real.setPivotY(0f);
            real.setScaleX(1f);
            real.setScaleY(1f);
            real.setAlpha(1f);

            front.setVisibility(View.INVISIBLE);
            front.setTranslationX(0f);
            front.setPivotY(0f);
            front.setScaleX(1f);
            front.setScaleY(1f);
            front.setAlpha(1f);
            ((ImageView) front).setImageBitmap(null);

            if (screenShot != null && !screenShot.isRecycled()) {
                screenShot.recycle();
            }
        }

    }




    Bitmap screenShot;
    /**
     * Fills the bitmap with opaque white before drawing, so areas the view leaves transparent come
     * out white in this RGB_565 snapshot; the canvas is offset by the view's scroll.
     */
    public Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        c.drawColor(0xFFFFFFFF);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }
}
