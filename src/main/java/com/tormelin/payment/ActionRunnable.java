/*
 * Abstract Runnable that adds an empty runAction hook for subclasses to override.
 */
package com.tormelin.payment;

public abstract class ActionRunnable implements Runnable {
    /**
     * user specified runAction
     */
    public void runAction() {

    }

}
