// Stand-in for a Firebase Performance trace (not served here): records and reports nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    public void start() {
    }

    public void stop() {
    }
}
