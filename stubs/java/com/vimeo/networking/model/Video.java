// Stand-in for the Vimeo networking library (not served here): a video with its pictures and embed code.
package com.vimeo.networking.model;

import java.util.ArrayList;
import java.util.List;

public class Video {

    public Pictures pictures;
    public Embed embed;

    public static class Pictures {
        public List<Picture> sizes = new ArrayList<>();

        /** The smallest picture at least this wide, else the widest one; null when there is none. */
        public Picture pictureForWidth(int width) {
            Picture best = null;
            Picture widest = null;
            for (Picture p : sizes) {
                if (p.width >= width && (best == null || p.width < best.width)) {
                    best = p;
                }
                if (widest == null || p.width > widest.width) {
                    widest = p;
                }
            }
            return best != null ? best : widest;
        }
    }

    public static class Embed {
        public String html;
    }
}
