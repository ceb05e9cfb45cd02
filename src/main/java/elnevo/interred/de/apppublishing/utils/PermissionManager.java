/*
 * Decides entitlement by checking whether any required tracking id appears in the set of ids the
 * user holds; no required list at all counts as entitled.
 */
package elnevo.interred.de.apppublishing.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PermissionManager {
    /**
     * A null required list returns true. A null held set or an empty required list returns false.
     * For example, required [a, b] and held {b} returns true when b is reached.
     */
    public static boolean isUserEntitled(@Nullable Set<String> mPurchaseTrackingIdSet, @Nullable ArrayList<String> mPurchaseTrackingIds) {
        // Without required ids the user is entitled
        boolean isUserEntitled = mPurchaseTrackingIds == null;
        if (mPurchaseTrackingIds != null && mPurchaseTrackingIdSet != null) {
            Iterator<String> iterator = mPurchaseTrackingIds.iterator();

            while(iterator.hasNext()) {
                String id = iterator.next();
                if (mPurchaseTrackingIdSet.contains(id)) {
                    isUserEntitled = true;
                    break;
                }
            }
        }

        return isUserEntitled;
    }
}
