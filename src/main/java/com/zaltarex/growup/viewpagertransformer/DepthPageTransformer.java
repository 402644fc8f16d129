/*
 * Depth-style ViewPager transition. Pages left of center slide normally. The page on the right is
 * held in place by counter-translation, fades, and shrinks from full size to 0.5, so it looks as
 * if it sits behind. The first frame of a swipe picks a direction, which decides whether a
 * snapshot of `screen` goes into `behiend` or `front`. Later frames slide `real` over or off the
 * snapshot view while the other one shrinks and fades. Positions -1, 0 and 1 call reset, which
 * clears the direction, restores the views and recycles the snapshot.
 */
package com.zaltarex.growup.viewpagertransformer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.5f;
    View behiend;
    View real;
    View front;
    View screen;
    int direction = -1; //-1为无切换，1为向前切换，2为向后切换

    public DepthPageTransformer(View behiend, View real, View front, View screen) {
        this.behiend = behiend;
        this.real = real;
        this.front = front;
        this.screen = screen;
    }



    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Left-of-center pages have their alpha, translation and scale cleared, because the same
        // page may have been faded or shrunk while it was on the right.
        if (position <= 0) { // [-Infinity,0]
            // This page is to the left of the center of the screen

            // Keep the default slide transition
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            if(position==-1||position==0f){
                reset();
            }

        } else if (position <= 1) { // (0,1]
            // This page is to the right of the center of the screen
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setAlpha(1 - position);
            // Cancels the pager's own slide, so the right page stays fixed while it fades and
            // shrinks.
            view.setTranslationX(pageWidth * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // The direction is locked on the first frame of a swipe. Below 0.5, `real` starts one
            // page width to the right and the snapshot is shown in `behiend`; above 0.5, the
            // snapshot goes into `front`.
            if(direction==-1){
                if (position < 0.5) {
                    if (screen.getWidth() > 0) {
                        screenShot = loadBitmapFromView(screen);
                        ((ImageView) behiend).setImageBitmap(screenShot);
                    }
                    direction = 1;
                    front.setVisibility(View.INVISIBLE);
                    real.setTranslationX(pageWidth);
                    behiend.setVisibility(View.VISIBLE);

                } else if(position > 0.5) {
                    if (screen.getWidth() > 0) {
                        screenShot = loadBitmapFromView(screen);
                        ((ImageView) front).setImageBitmap(screenShot);
                    }
                    direction = 2;
                    behiend.setVisibility(View.INVISIBLE);
                    front.setVisibility(View.VISIBLE);
                    front.setAlpha(1f);

                }
            }



            // `real` slides in from the right, reaching 0 at position 1, while `behiend` shrinks
            // and fades with the page.
            if(direction==1) {
                real.setTranslationX(pageWidth * -(1 - position));

                real.setScaleX(1f);
                real.setScaleY(1f);

                behiend.setAlpha(1f - position);
                behiend.setScaleX(scaleFactor);
                behiend.setScaleY(scaleFactor);


            } else if(direction==2) {
                real.setAlpha(1f - position);
                real.setScaleX(scaleFactor);
                real.setScaleY(scaleFactor);


                front.setTranslationX(pageWidth * -(1 - position));

                front.setScaleX(1f);
                front.setScaleY(1f);
            }


            if(position==1f){
                reset();
            }

        }
    }



    /**
     * Acts only while a direction is set, so repeated edge positions are cheap. Bitmaps are
     * detached from the ImageViews before the snapshot is recycled.
     */
    private void reset() {
        if(direction!=-1) {
            direction = -1;

            behiend.setAlpha(1f);
            behiend.setTranslationX(0f);
            behiend.setScaleX(1f);
            behiend.setScaleY(1f);
            ((ImageView) behiend).setImageBitmap(null);

            real.setAlpha(1f);
            real.setTranslationX(0f);
            real.setScaleX(1f);
            real.setScaleY(1f);

            front.setVisibility(View.INVISIBLE);
            front.setTranslationX(0f);
            front.setScaleX(1f);
            front.setScaleY(1f);

            ((ImageView) front).setImageBitmap(null);

            if (screenShot != null && !screenShot.isRecycled()) {
                screenShot.recycle();
            }
        }
    }

    Bitmap screenShot;
    /**
     * Draws the view's visible region, adjusted for scroll, into a new RGB_565 bitmap; callers
     * first check that `screen` has a width.
     */
    public Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }




}
