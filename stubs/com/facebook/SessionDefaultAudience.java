// Stand-in for Facebook SDK 3.x SessionDefaultAudience.
package com.facebook;

public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
