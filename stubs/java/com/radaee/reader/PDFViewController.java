// Stand-in for the Radaee PDF SDK (not served here): the reader's control bar, which this stand-in does not show.
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {

    private final RelativeLayout parent;
    private final PDFLayoutView view;

    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
        this.parent = parent;
        this.view = view;
    }
}
