// Stand-in for Facebook SDK 3.x Utility.
package com.facebook.internal;

import java.util.Collection;

public final class Utility {
    public static <T> boolean isSubset(Collection<T> subset, Collection<T> superset) {
        return subset == null || subset.isEmpty() || (superset != null && superset.containsAll(subset));
    }
}
