// Stand-in for the AR SDK's activity interface: the camera framework host of the activity.
package com.daltenix;

import cc.midevia.OFAndroid;

public interface DalteNixActivityInterface {
    OFAndroid activityOfApp();
}
