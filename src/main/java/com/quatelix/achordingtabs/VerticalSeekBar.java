/*
 * SeekBar drawn and operated vertically. It swaps width and height in the measure and size
 * callbacks, rotates the canvas 90 degrees before the base class draws, and turns the touch Y
 * position into progress.
 */
package com.quatelix.achordingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	 
    public VerticalSeekBar(Context context) {
        super(context);
    }
 
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width and height are swapped, so the base class lays out a horizontal bar as long as
        // this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }
 
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with the specs swapped, then swaps the result back so the view itself is tall
        // and narrow.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
 
    protected void onDraw(Canvas c) {
        // Rotating 90 degrees and then shifting by the view width brings the rotated bar back
        // inside the view bounds.
        c.rotate(90);
        c.translate(0, -getWidth());
 
        super.onDraw(c);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The base handler has already run, but a disabled bar reports the event as not handled.
        if(!isEnabled()) {
            
            return false;
        }
 
        switch(event.getAction()){
            
            case MotionEvent.ACTION_DOWN:
               
            case MotionEvent.ACTION_MOVE:
            
            case MotionEvent.ACTION_UP:
                // DOWN and MOVE fall through to here. Example: max 100, height 400, touch at y =
                // 300 gives progress 75, so the top end is 0.
                setProgress((int) (getMax() * event.getY() / getHeight()));
 
                // Calls the size hook again with the current size, so the base class gets the
                // swapped dimensions after the progress change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
            
            break;
        }
 
        return true;
    }
}
