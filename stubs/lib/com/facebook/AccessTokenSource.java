// Stand-in for the Facebook SDK's AccessTokenSource: where a token came from.
package com.facebook;

public enum AccessTokenSource {
    /**
     * Fewer values than the Facebook SDK's enum.
     */
    NONE, WEB_VIEW, TEST_USER
}
