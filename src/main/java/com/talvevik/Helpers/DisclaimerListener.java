/*
 * Callback that DisclaimerDialog calls with true when the user agrees and false when they decline.
 */
package com.talvevik.Helpers;

public interface DisclaimerListener {
    void onAgree(boolean isAgreed);
}
