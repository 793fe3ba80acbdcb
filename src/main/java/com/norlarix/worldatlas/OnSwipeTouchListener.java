/*
 * Turns raw touch events on a view into four directional swipe callbacks. onTouch hands each event
 * to a GestureDetector. The detector's private listener measures a fling's displacement and speed,
 * picks the dominant axis, and calls onSwipeLeft, onSwipeRight, onSwipeTop or onSwipeBottom. Those
 * four do nothing here, so a subclass overrides the ones it needs.
 */
package com.norlarix.worldatlas;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the event was consumed; because onDown
        // returns true, the later events of the gesture keep arriving.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty hooks; a subclass overrides them to react to a swipe.
     */
    public void onSwipeBottom() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits are checked with strict greater-than, in pixels and pixels per second, so a
         * 100-pixel drag is not a swipe but a 101-pixel one is.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger absolute displacement decides the axis; a tie such as diffX 120 and
                // diffY -120 goes to the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // horizontal swipe
                    if (!(Math.abs(diffX) > SWIPE_THRESHOLD) || !(Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                        return result;
                    }
                    // Screen x grows rightward, so a fast drag from x=50 to x=250 (diffX 200)
                    // calls onSwipeRight.
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    // vertical swipe
                    if (!(Math.abs(diffY) > SWIPE_THRESHOLD) || !(Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)) {
                        return result;
                    }
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The down event must be claimed, because GestureDetector only reports a fling for a
            // gesture whose down event was consumed.
            return true;
        }
    }
}
