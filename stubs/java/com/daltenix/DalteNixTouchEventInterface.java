// Stand-in for the AR SDK's content touch and click listener interfaces.
package com.daltenix;

public class DalteNixTouchEventInterface {
    public interface OnTouchEventListener {
        void onTouchDown(DalteNixContent content);

        void onTouchUp(DalteNixContent content);

        void onTouchIn(DalteNixContent content);

        void onTouchOut(DalteNixContent content);
    }

    public interface OnContentClickListener {
        void onClick(DalteNixContent content);
    }
}
