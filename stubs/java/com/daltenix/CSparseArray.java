// Stand-in for the AR SDK's sparse array with a copy for iterating.
package com.daltenix;

import android.util.SparseArray;

class CSparseArray<E> extends SparseArray<E> {
    CSparseArray<E> cloneArray() {
        CSparseArray<E> copy = new CSparseArray<E>();
        for (int i = 0; i < size(); i++) {
            copy.put(keyAt(i), valueAt(i));
        }
        return copy;
    }
}
