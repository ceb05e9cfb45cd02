/*
 * An abstract activity that adds no members of its own to DalteNixActivityCompat.
 */
package com.daltenix;

public abstract class DalteNixActivity extends DalteNixActivityCompat {
}
