/*
 * Rotates ViewPager pages about their shared edge, like the outside of a cube. It also drives
 * three caller-supplied views, `behiend`, `real` and `front`, using a snapshot of `screen`. When
 * the page to the right first reports an offset, the direction is locked: below 0.5 the snapshot
 * goes into `behiend`, above 0.5 into `front`. While the swipe runs, `real` and the chosen view
 * rotate in step. Reaching position 0, -1 or 1 calls reset, which restores all three views and
 * frees the snapshot. `behiend` and `front` must be ImageViews because they are cast to set the
 * bitmap.
 */
package com.zaltarex.growup.viewpagertransformer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class CubeOutTransformer extends BaseTransformer {
    View behiend;
    View real;
    View front;
    View screen;
    int direction = -1; //-1为无切换，1为向前切换，2为向后切换


    public CubeOutTransformer(View behiend, View real, View front, View screen) {
        this.behiend = behiend;
        this.real = real;
        this.front = front;
        this.screen = screen;
    }

    Bitmap screenShot;

    @Override
    public void onTransform(View page, float position) {
        // Pages left of center pivot on their right edge and pages on the right pivot on their
        // left edge, so the two visible pages meet at one edge; position 0.5 gives a 45° turn.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90F * position);
        if (position <= 0f) {
            if(position==0f || position==-1){
                reset();
            }
        } else if (position <= 1f) {

            // The direction is chosen only once per swipe, on the first frame in (0,1]. An offset
            // of exactly 0.5 leaves it at -1, and the next frame decides instead.
            if(direction==-1){
                if (position < 0.5) {
                    if (screen.getWidth() > 0) {
                        screenShot = loadBitmapFromView(screen);
                        ((ImageView) behiend).setImageBitmap(screenShot);
                    }
                    direction = 1;
                    front.setVisibility(View.INVISIBLE);
                    real.setTranslationX(real.getWidth());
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
            // Each view is translated by one width times its offset and turned by 90° times that
            // offset, so `real` and the snapshot view rotate as two faces of the same cube.
            if(direction==1) {
               real.setTranslationX(real.getWidth() * (position - 1));
                real.setPivotX(real.getWidth());
                real.setPivotY(real.getHeight() * 0.5f);
                real.setRotationY(90F * (position-1f));



                behiend.setTranslationX(behiend.getWidth()*position);
                behiend.setPivotX(0f);
                behiend.setPivotY(behiend.getHeight() * 0.5f);
                behiend.setRotationY(90F * position);

            } else if(direction==2) {


                real.setTranslationX(real.getWidth() * position);
                real.setPivotX(0f);
                real.setPivotY(real.getHeight() * 0.5f);
                real.setRotationY(90F * position);


                front.setTranslationX(front.getWidth() * (position - 1));
                front.setPivotX(front.getWidth());
                front.setPivotY(front.getHeight() * 0.5f);
                front.setRotationY(90F * (position - 1f));
            }



            if(position==1f){
                reset();
            }

        }



    }

    /**
     * Guarded by direction, so the repeated calls at position 0 do nothing after the first. The
     * ImageViews drop the bitmap before it is recycled, so they never draw a recycled bitmap.
     */
    private void reset() {
        if(direction!=-1) {
            direction = -1;

            behiend.setTranslationX(0f);
            behiend.setPivotX(0f);
            behiend.setPivotY(0f);
            behiend.setRotationY(0f);
            ((ImageView) behiend).setImageBitmap(null);

            real.setVisibility(View.VISIBLE);
            real.setTranslationX(0f);
            real.setPivotX(0f);
            real.setPivotY(0f);
            real.setRotationY(0f);

            front.setVisibility(View.INVISIBLE);
            front.setTranslationX(0f);
            front.setPivotX(0f);
            front.setPivotY(0f);
            front.setRotationY(0f);
            ((ImageView) front).setImageBitmap(null);

            if (screenShot != null && !screenShot.isRecycled()) {
                screenShot.recycle();
            }
        }
    }




    @Override
    public  boolean isPagingEnabled() {
        return true;
    }

    /**
     * Renders the view's visible area into a new RGB_565 bitmap, offset by its scroll. Callers
     * check for a positive width first, because a zero size cannot make a bitmap.
     */
    public  Bitmap loadBitmapFromView(View v) {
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
