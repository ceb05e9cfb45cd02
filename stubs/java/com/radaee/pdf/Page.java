// Stand-in for the Radaee PDF SDK (not served here): a page and its annotations, as types only.
package com.radaee.pdf;

public class Page {

    public static class Annotation {
    }
}
