/*
 * Wraps touch and click notifications for a content item as Runnables, so they can be handed off
 * and run later. Each run() first calls the listener stored on the content itself, then the global
 * listener from the CraftARSDK singleton, skipping either if null. The global listener is fetched
 * when run() executes, not when the Runnable is built, so a listener set or cleared in between is
 * the one that gets called.
 */
package com.daltenix;

class TouchEventRunnables {

    public static class TouchDownRunnable implements Runnable {
        /**
         * Set once by the constructor and read again on each run(); it must be non-null, since
         * run() reads its listener field without a check.
         */
        DalteNixContent mTouchedContent;

        TouchDownRunnable(DalteNixContent content) {
            mTouchedContent = content;
        }

        public void run() {
            if(null != mTouchedContent.mTouchEventListener)
                mTouchedContent.mTouchEventListener.onTouchDown(mTouchedContent);

            // Because this lookup happens inside run(), it returns whatever listener the SDK holds
            // when the Runnable runs.
            DalteNixTouchEventInterface.OnTouchEventListener listener = CraftARSDK.Instance().getContentTouchListener();
            if ( null != listener)
                listener.onTouchDown(mTouchedContent);
        }
    };

    public static class TouchUpRunnable implements Runnable {
        DalteNixContent mTouchedContent;

        TouchUpRunnable(DalteNixContent content) {
            mTouchedContent = content;
        }

        public void run() {
            if(null != mTouchedContent.mTouchEventListener)
                mTouchedContent.mTouchEventListener.onTouchUp(mTouchedContent);

            DalteNixTouchEventInterface.OnTouchEventListener listener = CraftARSDK.Instance().getContentTouchListener();
            if ( null != listener)
                listener.onTouchUp(mTouchedContent);
        }
    };

    public static class TouchInRunnable implements Runnable {
        DalteNixContent mTouchedContent;

        TouchInRunnable(DalteNixContent content) {
            mTouchedContent = content;
        }

        public void run() {
            if(null != mTouchedContent.mTouchEventListener)
                mTouchedContent.mTouchEventListener.onTouchIn(mTouchedContent);

            DalteNixTouchEventInterface.OnTouchEventListener listener = CraftARSDK.Instance().getContentTouchListener();
            if ( null != listener)
                listener.onTouchIn(mTouchedContent);
        }
    };

    public static class TouchOutRunnable implements Runnable {
        DalteNixContent mTouchedContent;

        TouchOutRunnable(DalteNixContent content) {
            mTouchedContent = content;
        }

        /**
         * The per-content listener is called before the global one, the same order as the other
         * touch events.
         */
        public void run() {
            if(null != mTouchedContent.mTouchEventListener)
                mTouchedContent.mTouchEventListener.onTouchOut(mTouchedContent);

            DalteNixTouchEventInterface.OnTouchEventListener listener = CraftARSDK.Instance().getContentTouchListener();
            if ( null != listener)
                listener.onTouchOut(mTouchedContent);
        }
    };

    public static class ClickRunnable implements Runnable {
        DalteNixContent mClickedContent;

        ClickRunnable(DalteNixContent content) {
            mClickedContent = content;
        }

        /**
         * Clicks use the content's mClickListener and the SDK's separate click listener, not the
         * touch listeners.
         */
        public void run() {
            if(null != mClickedContent.mClickListener)
                mClickedContent.mClickListener.onClick(mClickedContent);

            DalteNixTouchEventInterface.OnContentClickListener listener = CraftARSDK.Instance().getContentClickListener();
            if ( null != listener)
                listener.onClick(mClickedContent);
        }
    };

}
