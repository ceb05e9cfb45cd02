// Stand-in for the AR SDK's app lifecycle listener.
package com.daltenix;

interface AppEventListener {
    void onAppResume();

    void onAppPause();

    void onAppFinish();
}
