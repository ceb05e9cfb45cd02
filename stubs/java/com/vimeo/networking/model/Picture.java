// Stand-in for the Vimeo networking library (not served here): one size of a video's picture.
package com.vimeo.networking.model;

public class Picture {

    public int width;
    public String link;
}
