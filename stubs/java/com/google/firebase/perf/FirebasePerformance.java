// Stand-in for Firebase Performance Monitoring (not served here): traces record nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String name) {
        Trace trace = new Trace();
        trace.start();
        return trace;
    }
}
