// Stand-in for the AR SDK's 3D vector.
package com.daltenix;

class Vector3 {
    float x, y, z;

    Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    float[] toFloatArray() {
        return new float[] {x, y, z};
    }
}
