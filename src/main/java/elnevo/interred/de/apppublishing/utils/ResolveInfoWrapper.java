/*
 * Wraps a ResolveInfo so that wrapped entries sort by priority, lowest first.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

public class ResolveInfoWrapper implements Comparable<ResolveInfoWrapper> {
    private ResolveInfo info;

    public ResolveInfoWrapper(final ResolveInfo info)
    {
        this.info = info;
    }

    @Override
    public int compareTo(@NonNull final ResolveInfoWrapper another) {
        // Subtracting priorities gives a negative value when this priority is lower. For example,
        // priorities 1 and 5 give -4.
        return this.info.priority - another.getInfo().priority;
    }

    public ResolveInfo getInfo() {
        return info;
    }
}
