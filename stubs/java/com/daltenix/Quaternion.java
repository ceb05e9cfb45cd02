// Stand-in for the AR SDK's rotation quaternion, convertible to and from a column-major 4x4 rotation matrix.
package com.daltenix;

class Quaternion {
    float x, y, z, w;

    Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    Quaternion(float[] m) {
        float r00 = m[0], r11 = m[5], r22 = m[10];
        float t = r00 + r11 + r22;
        if (t > 0) {
            float s = (float) Math.sqrt(t + 1) * 2;
            w = s / 4; x = (m[6] - m[9]) / s; y = (m[8] - m[2]) / s; z = (m[1] - m[4]) / s;
        } else if (r00 > r11 && r00 > r22) {
            float s = (float) Math.sqrt(1 + r00 - r11 - r22) * 2;
            w = (m[6] - m[9]) / s; x = s / 4; y = (m[4] + m[1]) / s; z = (m[8] + m[2]) / s;
        } else if (r11 > r22) {
            float s = (float) Math.sqrt(1 + r11 - r00 - r22) * 2;
            w = (m[8] - m[2]) / s; x = (m[4] + m[1]) / s; y = s / 4; z = (m[9] + m[6]) / s;
        } else {
            float s = (float) Math.sqrt(1 + r22 - r00 - r11) * 2;
            w = (m[1] - m[4]) / s; x = (m[8] + m[2]) / s; y = (m[9] + m[6]) / s; z = s / 4;
        }
    }

    float[] toRotationMatrixFloat() {
        float[] m = new float[16];
        m[0] = 1 - 2 * (y * y + z * z); m[4] = 2 * (x * y - z * w);     m[8] = 2 * (x * z + y * w);
        m[1] = 2 * (x * y + z * w);     m[5] = 1 - 2 * (x * x + z * z); m[9] = 2 * (y * z - x * w);
        m[2] = 2 * (x * z - y * w);     m[6] = 2 * (y * z + x * w);     m[10] = 1 - 2 * (x * x + y * y);
        m[15] = 1;
        return m;
    }
}
