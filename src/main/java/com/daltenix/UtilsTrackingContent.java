/*
 * Reads a tracking content's layout and transform settings from a JSON object and turns them into
 * plain values: a wrap-mode code, a scale, a translation, and a rotation given either as a
 * 16-value matrix or as three Euler angles. rotationMatrixFromRotationEuler can turn the angles
 * into a matrix. A missing key gives a default (code 0, unit scale, zero translation) or null for
 * the rotations. A wrongly sized array or a non-numeric entry raises CraftARSDKException with code
 * 0. The methods are static and share no state, so they can be called in any order.
 */
package com.daltenix;

import android.opengl.Matrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UtilsTrackingContent {
    /**
     * optString returns an empty string when the key is absent, so a missing wrap_mode maps to 0
     * and only an unrecognised non-empty value throws; for example "aspect_fit" returns 2.
     */
    public static int wrapModeFromJSON(JSONObject json) throws CraftARSDKException {
        String wrapMode = json.optString("wrap_mode");
        if (wrapMode.equals("scale_fill")) {
            return 1;
        } else if (wrapMode.equals("aspect_fit")) {
            return 2;
        } else if (wrapMode.equals("aspect_fill")) {
            return 3;
        } else if (wrapMode.equals("")) {
            return 0;
        } else {
            throw new CraftARSDKException(0, "Invalid content wrap mode '" + wrapMode + "'.");
        }
    }

    /**
     * A missing or non-array "scale" gives the unit scale; otherwise exactly three numeric entries
     * are needed, so [2, 2, 1] becomes {2f, 2f, 1f}, with each double narrowed to float.
     */
    public static float[] scaleFromJSON(JSONObject json) throws CraftARSDKException {
        JSONArray scale = json.optJSONArray("scale");
        if (scale == null) {
            return new float[]{1.0f, 1.0f, 1.0f};
        } else if (scale.length() != 3) {
            throw new CraftARSDKException(0, "Scale has " + scale.length() + " values, should have 3.");
        } else {
            try {
                return new float[]{(float) scale.getDouble(0), (float) scale.getDouble(1), (float) scale.getDouble(2)};
            } catch (JSONException e) {
                throw new CraftARSDKException(0, "Invalid type in scale");
            }
        }
    }

    /**
     * optJSONArray also yields null when the key holds a non-array value, so that case counts as
     * no rotation too; entries are copied in array order without checking that they form a
     * rotation.
     */
    public static float[] rotationMatrixFromJSON(JSONObject json) throws CraftARSDKException {
        // Return null if no rotation_matrix is set.
        JSONArray rm = json.optJSONArray("rotation_matrix");
        if (rm == null) {
            return null;
        }
        else if (rm.length() != 16) {
            throw new CraftARSDKException(0, "Rotation Matrix has " + rm.length() + " values, should have 16.");
        } else {
            try {
                float[] rotationMatrix = new float[16];
                for (int j = 0; j < 16; ++j) {
                    rotationMatrix[j] = (float)rm.getDouble(j);
                }
                return rotationMatrix;
            } catch (JSONException e) {
                throw new CraftARSDKException(0, "Invalid type in rotation matrix");
            }
        }
    }
    /**
     * Follows the same null and length rules as the matrix reader and returns the three angles in
     * x, y, z order, ready for rotationMatrixFromRotationEuler.
     */
    public static float[] rotationEulerFromJSON(JSONObject json) throws CraftARSDKException {
        JSONArray rm = json.optJSONArray("rotation_euler");
        if(rm == null){
            return null;
        }
        else if (rm.length() != 3) {
            throw new CraftARSDKException(0, "Rotation Matrix has " + rm.length() + " values, should have 3.");
        } else {
            try {
                float[] angles = new float[3];
                for (int j = 0; j < 3; ++j) {
                    angles[j] = (float)rm.getDouble(j);
                }
                return angles;
            } catch (JSONException e) {
                throw new CraftARSDKException(0, "Invalid type in rotation euler array");
            }
        }
    }
    
    // rotation angles to rotationmatrix
    public static float[] rotationMatrixFromRotationEuler(float[] eulerAngles) {

        float[] rm = new float[16];
        // Starting from identity means a null angle array yields the identity matrix; a non-null
        // array must hold at least three values.
        Matrix.setIdentityM(rm, 0);
        
        // Apply rotation for every axis
        if(eulerAngles != null) {
            // rotateM takes degrees and post-multiplies, so the result is Rx·Ry·Rz, and a column
            // vector is rotated about Z first, then Y, then X.
            Matrix.rotateM(rm,0, eulerAngles[0], 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(rm,0, eulerAngles[1], 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(rm,0, eulerAngles[2], 0.0f, 0.0f, 1.0f);
        }

        return rm;
    }

    public static float[] translationFromJSON(JSONObject json) throws CraftARSDKException {
        JSONArray translation = json.optJSONArray("translation");
        // A missing or non-array "translation" places the content at the origin.
        if (translation == null) {
            return new float[]{0.0f, 0.0f, 0.0f};
        } else if (translation.length() != 3) {
            throw new CraftARSDKException(0, "Translation has " + translation.length() + " values, should have 3.");
        } else {
            try {
                float[] t = new float[3];
                for (int i = 0; i < 3; ++i) {
                    t[i] = (float)translation.getDouble(i);
                }
                return t;
            } catch (JSONException e) {
                throw new CraftARSDKException(0, "Invalid type in translation array");
            }
        }
    }
}
