/*
 * Holds one failure flag, false until setFailed changes it.
 */
package com.zalverel.object;

public class Failible {

    private boolean isFailed;

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }
}
