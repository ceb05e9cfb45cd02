// Stand-in for the AR SDK's video player onto a GL texture: with no native renderer it loads and plays nothing and has no frame.
package com.daltenix;

class VideoPlayer {
    private final DalteNixContentVideo mContent;

    VideoPlayer(DalteNixContentVideo content) {
        mContent = content;
    }

    void loadMovie(String uri) {
        CLog.w("No video player for " + uri);
        mContent.contentLoadFinalized(false);
    }

    void appStop() {
    }

    void appPause() {
    }

    void appResume() {
    }

    void cancelContentLoad() {
    }

    void update() {
    }

    void setTexture(int textureId) {
    }

    void getTextureMatrix(float[] mtx) {
        android.opengl.Matrix.setIdentityM(mtx, 0);
    }

    void playVideo() {
    }

    void pauseVideo(boolean pause) {
    }

    void stopVideo() {
    }

    void setVolume(float volume) {
    }

    void setPosition(float relativePos) {
    }

    void setPosition(int msPos) {
    }

    int getPositionMS() {
        return 0;
    }

    boolean hasValidFrame() {
        return false;
    }
}
