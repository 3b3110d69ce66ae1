/*
 * Runnable that plays the sign animation on the sign view's todaySignView, passing on the path
 * captured when the runnable was built.
 */
package com.tormelin.bookread.text;

class ReloadRunnable implements Runnable {
    final SignRecommendView.SignRequest owner;
    private final String path;

    ReloadRunnable(SignRecommendView.SignRequest owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public void run() {
        this.owner.signView.playSignAnimation(this.owner.signView.todaySignView, this.path);
    }
}
