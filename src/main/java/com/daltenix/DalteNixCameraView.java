/*
 * GL camera view that multiplexes input: it installs itself as its own click and touch listener
 * and keeps two slots for each, one for the OF gesture listener set by enableTouchEvents and one
 * for listeners the app passes to the overridden setters. A touch-down followed by a touch-up
 * becomes performClick, which fans out to both click slots. Touch events go to both touch slots,
 * and the view reports the event handled if any party did.
 */
package com.daltenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.midevia.OFAndroid;
import cc.midevia.OFGLCameraView;
import cc.midevia.OFGestureListener;

/**
 * DalteNix subclass of {@link OFGLCameraView}.
 */
public class DalteNixCameraView extends OFGLCameraView implements View.OnTouchListener, View.OnClickListener {

    View.OnTouchListener mOFTouchListener, mUserTouchListener;
    View.OnClickListener mOFClickListener, mUserClickListener;
    /**
     * True between an ACTION_DOWN and the next ACTION_UP; an up without a preceding down does not
     * click.
     */
    boolean mTouchDown;

    public DalteNixCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DalteNixCameraView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        // In the layout editor setup stops here, so no GL registration and no self-listeners are
        // installed.
        if (isInEditMode()) {
            return;
        }
        mTouchDown = false;
        OFAndroid.setGLView(this);
        // Calls the superclass setters because this class's overrides only store app listeners.
        super.setOnClickListener(this);
        super.setOnTouchListener(this);
    }

    @Override
    public void disableOFTouchEvents() {
        super.disableOFTouchEvents();
        mOFClickListener = null;
        mOFTouchListener = null;
    }

    @Override
    public void enableTouchEvents(OFGestureListener touchEvents) {
        super.enableTouchEvents(touchEvents);
        mOFClickListener = touchEvents;
        mOFTouchListener = touchEvents.touchListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mUserClickListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mUserTouchListener = l;
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void onClick(View v) {
        if (mOFClickListener != null) {
            mOFClickListener.onClick(v);
        }
        if (mUserClickListener != null) {
            mUserClickListener.onClick(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CLog.d("onTouch in " + v);
        boolean rv = false;
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDown = true;
                    rv = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchDown) {
                        mTouchDown = false;
                        // performClick goes through the installed listener to onClick, so both OF
                        // and app click listeners fire.
                        performClick();
                        rv = true;
                    }
                    break;

                default:
                    break;
            }
        }

        // Each listener gets the event even if an earlier step consumed it, and a null event skips
        // the switch but is still passed on.
        if (mOFTouchListener != null) {
            CLog.d("Sending touch event to OF");
            boolean retVal = mOFTouchListener.onTouch(v, event);
            if (retVal) {
                rv = true;
            }
        }

        if (mUserTouchListener != null) {
            boolean retVal = mUserTouchListener.onTouch(v, event);
            if (retVal) {
                rv = true;
            }
        }
        return rv;
    }

}
