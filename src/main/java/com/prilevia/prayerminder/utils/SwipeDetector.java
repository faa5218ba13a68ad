package com.prilevia.prayerminder.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on one view and reports a horizontal swipe across it to its listener.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * The shortest horizontal move, in pixels, that counts as a swipe.
     */
    private static final int MIN_DISTANCE = 100;

    private float downX, downY;
    private onSwipeEvent swipeEventListener;

    public SwipeDetector(View v) {
        v.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claims the gesture so that the matching ACTION_UP reaches this listener.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // A mostly vertical move is not a swipe.
                if (Math.abs(deltaX) >= MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY) && swipeEventListener != null) {
                    swipeEventListener.SwipeEventDetected(v, deltaX > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT : SwipeTypeEnum.RIGHT_TO_LEFT);
                    return true;
                }
                return false;
        }
        return false;
    }

    public interface onSwipeEvent {
        void SwipeEventDetected(View v, SwipeTypeEnum swipeType);
    }

    public enum SwipeTypeEnum {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }
}
