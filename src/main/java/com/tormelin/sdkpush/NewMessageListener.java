/*
 * Callback, carrying no data, that RabbitMqManager fires when a private message arrives while the
 * app counts as foreground.
 */
package com.tormelin.sdkpush;

public interface NewMessageListener {
    void onNewMessageReceive();
}
