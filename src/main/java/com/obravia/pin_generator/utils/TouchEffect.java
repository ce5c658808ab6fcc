/*
 * Dims a view's background to alpha 150 while pressed and restores 255 on release or cancel.
 */
package com.obravia.pin_generator.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class TouchEffect   implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Drawable drawable = view.getBackground();
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views sharing the resource.
            drawable.mutate();
            drawable.setAlpha(150);
            view.setBackgroundDrawable(drawable);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            Drawable drawable = view.getBackground();
            drawable.setAlpha(255);
            view.setBackgroundDrawable(drawable);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

}
