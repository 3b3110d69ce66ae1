/*
 * Keeps one message-queue consumer per process and turns its push messages into stored private
 * messages, listener callbacks and system notifications. start() schedules a NetworkCheckTask on a
 * Timer. Once the network is up, the task opens the AMQP connection and channel, launches a daemon
 * ConsumeThread and cancels the timer. The consumer reads a queue named by the device guid,
 * handles each delivery and acks it afterwards, and pause() holds deliveries back. After a broker
 * shutdown or another error the thread waits and calls start() again; stop() ends the thread, then
 * the channel, timer and connection.
 */
package com.tormelin.sdkpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.BookLookup;
import com.tormelin.common.net.NetRequest;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.home.Changdu;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.push.ChapterPushBroadcastReceiver;
import com.tormelin.zone.push.PushChapterStore;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RabbitMqManager {
    /**
     * Values of the message's "type" field. optInt turns a missing type into 0, so such a message
     * is handled as a system message.
     */
    public static final int TYPE_SYSTEM_MSG = 0;
    public static final int TYPE_PRIVATE_MSG = 1;
    /**
     * Notification ids per kind. notify() reuses the id, so a new private or system notification
     * replaces the one of the same kind already shown.
     */
    public static final int NOTIFY_PRIVATE_MSG = 19819811;
    public static final int NOTIFY_SYSTEM_MSG = 19819911;
    private static final String LOG_TAG = "RabbitMQMng";
    private static RabbitMqManager instance;
    private Context context;
    private Channel channel;
    private Connection connection;
    private ConsumeThread consumeThread;
    private NetworkCheckTask checkTask;
    private Timer timer;
    /**
     * Consecutive-retry counter read by waitRetry. It is reset whenever a ConsumeThread is
     * constructed and after every delivery.
     */
    private int retryCount = 0;
    ShutdownListener shutdownListener;
    /**
     * Volatile because pause() and resume() run on other threads while the consume loop polls the
     * flag once a second.
     */
    private volatile boolean paused = false;
    /**
     * Guarded by synchronizing on the list itself; dispatchPrivateMessage iterates over a copy.
     */
    private ArrayList<NewMessageListener> listeners = new ArrayList<NewMessageListener>();

    private RabbitMqManager(Context context) {
        // Keeps the application context so that the long-lived singleton holds no Activity. A null
        // argument leaves the field null.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public static RabbitMqManager getInstance(Context context) {
        // Not synchronized. Only the first call's context is used; arguments to later calls are
        // ignored.
        if (instance == null) {
            instance = new RabbitMqManager(context);
        }

        return instance;
    }

    //调用此方法，开始一步连接任务
    public void start() {
        // a task with a running timer is already scheduled, so don't schedule another one
        if (checkTask != null && timer != null) {
            Log.i(LOG_TAG, "init mq cancel as the task has already started");
            return;
        } else {
            Log.i(LOG_TAG, "init mq with start timer task");
            // Both fields must be non-null for start() to skip scheduling. After a successful
            // connect the task nulls timer but leaves checkTask set, so a later start(), including
            // the retry made by ConsumeThread, schedules a fresh task.
            timer = new Timer();
            checkTask = new NetworkCheckTask();
            // The first check runs after 1 s, then every 180000 ms (3 min), until a check starts a
            // consumer and cancels the timer.
            timer.schedule(checkTask, 1000, 3 * 60000);
        }
    }

    public void pause() {
        // The consume loop reads this flag only after its next delivery arrives; that message then
        // waits unhandled until resume() or stop().
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        if (consumeThread != null) {

            // mark the consumeThread to be quit;

            consumeThread.requestStop();

            // The stop flag must be set before the channel closes. The close makes the blocked
            // nextDelivery() throw ShutdownSignalException, and the thread retries only when no
            // stop was requested.
            try {
                if (channel != null) {
                    if (channel.isOpen()) {

                        Log.i(LOG_TAG, "channel receive is :"
                                + (channel.isOpen() ? "open" : "closed"));
                        channel.close();
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            try {
                Log.i(LOG_TAG, "before join, the thread state is alive:" + consumeThread.isAlive());
                // Blocks the caller until the consumer thread ends. The stop flag also cuts short
                // the waitRetry sleeps and the pause loop, so the wait stays short.
                consumeThread.join();

                Log.i(LOG_TAG, "after join");
            } catch (InterruptedException e) {
                e.printStackTrace();

                Log.d(LOG_TAG, "join error end");
            }
        }

        // Task and timer are cancelled after the join, so a start() made by the exiting thread on
        // its error path is cancelled as well.
        try {
            if (checkTask != null) {
                checkTask.cancel();
                checkTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (connection != null) {
                if (connection.isOpen())
                    connection.close();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Failed to close to connection!" + e.toString());
            e.printStackTrace();
        }

        // Clearing the references lets the next start() build a new connection, channel and
        // consumer thread instead of finding the old ones.
        channel = null;
        connection = null;
        consumeThread = null;
    }

    /**
     * 连接MQ服务器，连接成功或已经连接时返回true
     */
    private boolean connect() {
        // Returns true at once when the connection is already open. Returns false without a
        // network, when the config is malformed, or when opening the connection fails.
        boolean connected = false;
        if (!isNetworkAvailable(context)) {
            Log.w(LOG_TAG, "network not available, won't connectAndBind");
        } else if (connection != null && connection.isOpen()) {
            Log.w(LOG_TAG, "connection is open, won't connectAndBind");
            connected = true;
        } else {
            ConnectionFactory factory = new ConnectionFactory();
            // Requests a 60-second heartbeat interval for the connection.
            factory.setRequestedHeartbeat(60);

            // user|password|host|port|vhost
            String mqConfig = ClickGuard.getMqConfig();
            String[] configFields = mqConfig.split("\\|");
            StringBuffer tempBuffer = new StringBuffer();
            if (configFields.length == 5) {
                tempBuffer.append("amqp://")
                        .append((configFields[0] + ":"))
                        .append(configFields[1] + "@")
                        .append(configFields[2] + ":")
                        .append(configFields[3] + "/")
                        .append(configFields[4]);

                try {
                    factory.setUri(tempBuffer.toString());

                    if (connection != null && connection.isOpen()) {
                        Log.e(LOG_TAG, "connection already build!!!");
                        connected = true;
                    } else {
                        // Any exception from setUri or newConnection is logged and connect()
                        // returns false; the timer task then tries again on its next tick.
                        connection = factory.newConnection();
                        connected = true;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Failed to connect to server!" + e.toString());
                    e.printStackTrace();
                }
            } else
                Log.e(LOG_TAG, "MQ url error");
        }
        return connected;
    }

    /**
     * 创建接收通道，通道可用时返回true
     */
    private boolean createChannel() {
        // Starts as true so that an already open channel counts as ready and is not recreated.
        boolean channelReady = true;
        if (connection != null && connection.isOpen()) {
            try {
                if (channel == null || !channel.isOpen()) {
                    channel = connection.createChannel();
                    // Prefetch size 0 (no byte limit) and count 1, applied across the channel. The
                    // broker therefore sends the next delivery only after the current one is
                    // acked.
                    channel.basicQos(0, 1, true);
                    if (channel == null) {
                        channelReady = false;
                        Log.w(LOG_TAG, "create channel receive failure");
                    } else {
                        Log.i(LOG_TAG, "create channel receive success");
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException error:" + (e == null ? "error unknow" : e.toString()));
                channelReady = false;
            }
        } else {
            Log.e(LOG_TAG, "the connection is closed when creating channel");
            channelReady = false;
        }
        return channelReady;
    }

    /**
     * 重连前等待，重试次数过多后等待更久
     */
    private void waitRetry() {
        try {
            // Sleeps in 1-second steps, so a stop request ends the wait within about a second.
            // While retryCount is 20 or less, it increments the counter and waits up to 4 s; above
            // 20, it waits up to 60 s without incrementing. It reads the consumeThread field, so
            // it must run while that field is set.
            int waitTime = 0;

            if (retryCount > 20) {
                while (!consumeThread.isStopRequested() && waitTime < 60) {
                    Thread.sleep(1000);
                    waitTime++;
                }

            } else {
                retryCount += 1;

                while (!consumeThread.isStopRequested() && waitTime < 4) {
                    Thread.sleep(1000);
                    waitTime++;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //检测网络情况
    private boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A
        // missing service, a null list or any exception yields false.
        try {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager == null) {
                Toast.makeText(context, "getSystemService rend null", Toast.LENGTH_SHORT).show();
            } else {
                NetworkInfo[] info = cManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String stripHtmlLink(String input) {
        // Replaces only the first <a href=...>text</a> whose opening tag ends in ")>" with its
        // inner text. For example, "go <a href=x(1)>here</a>!" becomes "go here!". Input without a
        // link, or with a link that lacks ")>" or a closing </a>, comes back unchanged.
        try {
            if (!TextUtils.isEmpty(input)) {
                int start = input.indexOf("<a href=");
                if (start >= 0) {
                    // The +4 keeps the whole closing "</a>" inside linkstr, so the replace removes
                    // the complete link.
                    String linkstr = input.substring(start, input.indexOf("</a>", start) + 4);
                    int end = linkstr.indexOf(")>");
                    if (end > 0) {
                        // end moves from ')' to '>', so end + 1 is the first character of the link
                        // text.
                        end += 1;
                        input = input.replace(linkstr,
                                linkstr.substring(end + 1, linkstr.length()).replace("</a>", ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return input;
    }

    private void dispatchPrivateMessage(JSONObject jsonObject) {
        // Routes a private message by recipient. A message for the session user, or with touid
        // missing or 0, goes into the shared message DB and then to listeners or a notification. A
        // message for another uid is stored in that uid's DB only when its action is empty or a
        // readmsg action; otherwise it is dropped.
        try {
            long toUid = jsonObject.optLong("touid");
            String action = jsonObject.optString("act");

            long myUid = 0;
            try {
                // If the session lookup fails, myUid stays 0, and only messages with touid 0 or
                // missing count as this user's.
                myUid = SessionManager.getInstance().getUserId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues cv = toContentValues(jsonObject);
            if (toUid == myUid || toUid == 0) {
                BookDataManager.getMessageDb().addRecvMessage(cv);

                // Non-readbyte messages raise neither callbacks nor notifications while
                // ApplicationInit.isLogging is set. A readbyte action raises a notification in
                // every case.
                if (TextUtils.isEmpty(action) || !action.startsWith("ndaction:readbyte")) {
                    if (!ApplicationInit.isLogging) {
                        if (isInForeground(context)) {
                            // 如果在前台，则通知消息列表刷新
                            if (listeners != null) {
                                // Copying under the lock lets callbacks run without holding it. A
                                // listener can then add or remove listeners during its callback
                                // without a ConcurrentModificationException.
                                ArrayList<NewMessageListener> snapshot;
                                synchronized (listeners) {
                                    snapshot = new ArrayList<NewMessageListener>(listeners);
                                }
                                for (NewMessageListener listener : snapshot) {
                                    if (listener != null) {
                                        listener.onNewMessageReceive();
                                    }
                                }
                            }
                        } else {
                            // 发送系统通知
                            Intent intent = new Intent();
                            MessageMetaData.Entry entry = new MessageMetaData.Entry();
                            entry.uid = cv.getAsString("uid");
                            entry.headUrl = cv.getAsString("head_url");
                            entry.nickName = cv.getAsString("nick_name");
                            intent.putExtra("message_user", entry);
                            // A unique action makes each Intent differ under Intent.filterEquals.
                            // The PendingIntent built with request code 0 is therefore not matched
                            // to an earlier message's one.
                            intent.setAction(System.currentTimeMillis() + "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(2);
                            intent.setClass(context, SmsDetailActivity.class);
                            intent.putExtra("isFromRabbitMq", true);
                            showNotification(NOTIFY_PRIVATE_MSG, context,
                                    context.getString(R.string.app_name),
                                    "您有一条来自 " + entry.nickName + " 的私信",
                                    stripHtmlLink(cv.getAsString("msg")), 0, R.drawable.icon, intent);
                        }
                    }
                } else {
                    Bundle bd = new Bundle();
                    bd.putString("code_visit_url", action);
                    // Opens the activity that ClickGuard maps this action to, passing the action
                    // under code_visit_url.
                    Intent intent = new Intent(context, ClickGuard.getActionActivity(action));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(2);
                    intent.putExtras(bd);
                    intent.putExtra("isFromRabbitMq", true);
                    showNotification(NOTIFY_PRIVATE_MSG, context,
                            context.getString(R.string.app_name),
                            "您有一条来自 " + cv.getAsString("nick_name") + " 的私信",
                            stripHtmlLink(cv.getAsString("msg")), 0, R.drawable.icon, intent);
                }
            } else if (TextUtils.isEmpty(action) || action.startsWith("ndaction:readmsg")) {
                // A message for another account goes to a DB keyed by that uid's string. The DB is
                // opened and closed per message, and no notification is shown.
                MessageMetaDBHelper dbHelper = new MessageMetaDBHelper(toUid + "");
                dbHelper.addRecvMessage(cv);
                dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ContentValues toContentValues(JSONObject jsonObject) {
        // Maps the JSON fields uid, nick, head, msg and ts to DB columns and fixes the four status
        // flags. A missing field throws JSONException, which is caught. The result then holds the
        // values put before that field and lacks the rest and all flags; it is never null.
        ContentValues cv = null;
        try {
            cv = new ContentValues();
            cv.put("uid", jsonObject.getString("uid"));
            cv.put("nick_name", jsonObject.getString("nick"));
            cv.put("head_url", jsonObject.getString("head"));
            cv.put("msg", jsonObject.getString("msg"));
            cv.put("ts", jsonObject.getString("ts"));
            cv.put("send_success", true);
            cv.put("is_reply", false);
            cv.put("show_time", false);
            cv.put("is_read", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    private boolean isInForeground(Context context) {
        // Decides foreground only from the two ApplicationInit flags; the context argument is not
        // read.
        return ApplicationInit.isTrial || ApplicationInit.isOffline;
    }

    private void showNotification(int id, Context context, String titleString,
                                  String contentTitle, String contentText, int flag, int iconId, Intent intent) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With request code 0 and FLAG_UPDATE_CURRENT, an Intent equal under filterEquals to an
        // earlier one reuses that PendingIntent with the new extras. FLAG_IMMUTABLE is required
        // when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context);
        // Android 8 drops a notification that names no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is LOG_TAG and its name is the title. Creating an existing channel
            // again does not change its importance.
            nm.createNotificationChannel(new NotificationChannel(LOG_TAG, titleString, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(LOG_TAG);
        }
        Notification notification = builder.setSmallIcon(iconId).setTicker(titleString)
                .setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(pendingIntent).build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        nm.notify(id, notification);
    }

    public void addListener(NewMessageListener listener) {
        // Duplicates are allowed. A listener added twice is called twice, and each removeListener
        // call drops one copy.
        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(NewMessageListener listener) {
        synchronized (listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * One consumer session. run() consumes until a stop, an empty message or an error. Errors
     * other than a requested stop lead to waitRetry() and then start().
     */
    private class ConsumeThread extends Thread {
        private volatile boolean stopRequested = false;

        public ConsumeThread() {
            // Each new consumer starts with a fresh retry count.
            retryCount = 0;
        }

        @Override
        public void run() {
            // Runs only on the open connection and channel set up by NetworkCheckTask. Otherwise
            // it exits without scheduling any retry.
            if (connection != null && connection.isOpen() && channel != null && channel.isOpen()) {
                String queueName = ClickGuard.getGuid();
                try {
                    Log.i(LOG_TAG, "the queue name:" + queueName);
                    // Declares a durable, non-exclusive, non-auto-delete queue named by the device
                    // guid. The queue outlives this connection and keeps messages that arrive
                    // while the device is disconnected.
                    channel.queueDeclare(queueName, true, false, false, null);
                    // Binds the queue to the "p2p" exchange with the guid as routing key, so only
                    // messages carrying that key reach it.
                    channel.queueBind(queueName, "p2p", queueName);

                    QueueingConsumer qc = new QueueingConsumer(channel);

                    // With autoAck false, each delivery stays unacked until the loop acks it, and
                    // an unacked one is redelivered once the channel closes. The consumer tag is
                    // reported to the server before the loop starts.
                    uploadConsumeTag(channel.basicConsume(queueName, false, qc));

                    while (!stopRequested) {
                        Log.i(LOG_TAG, "wait for next message");
                        // Blocks until a delivery arrives. Closing the channel makes this call
                        // throw ShutdownSignalException.
                        QueueingConsumer.Delivery delivery = qc.nextDelivery();
                        // A delivery resets the counter, so the 60 s wait in waitRetry applies
                        // only to failures in a row.
                        retryCount = 0;
                        String data = null;
                        try {
                            data = new String(delivery.getBody(), "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // An empty or undecodable body is acked and ends the loop. The thread then
                        // exits normally, and because the timer is already cancelled, nothing
                        // reconnects until start() is called again.
                        if (TextUtils.isEmpty(data)) {
                            try {
                                channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        // While paused, the message is held here, neither handled nor acked,
                        // until resume or stop. After a stop it is redelivered once the channel
                        // closes.
                        while (paused && !stopRequested) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The ack follows handling. A handler exception that escapes its own catch
                        // leaves the message unacked and goes to the error path below.
                        if (!paused) {
                            handleMessageBody(data);
                            try {
                                channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (ShutdownSignalException sse) {
                    Log.i(LOG_TAG, "receive thread throw error, ShutdownSignalException:"
                            + (sse == null ? "" : sse.getMessage()));
                    // A shutdown caused by stop() is not retried. Any other shutdown waits, then
                    // schedules a new connection check.
                    if (!this.isStopRequested()) {
                        waitRetry();
                        RabbitMqManager.this.start();
                    }
                } catch (Exception e) {
                    Log.i(LOG_TAG, "receive thread throw error, Exception:"
                            + (e == null ? "" : e.getMessage()));

                    Log.i(LOG_TAG, "error:" + (e == null ? "" : e.getLocalizedMessage()));

                    // Other errors, including failures to declare, bind or consume, always wait
                    // and then call start(); waitRetry returns early if a stop was requested.
                    waitRetry();
                    RabbitMqManager.this.start();
                }

            } else {
                Log.w(LOG_TAG, "QueueThread return as connection or channel is not open");
            }
        }

        private void uploadConsumeTag(String msgTag) {
            // Sends the consumer tag and the device guid to the app server in a blocking request.
            // The result is only logged, and consumption goes on either way.
            if (!TextUtils.isEmpty(msgTag)) {
                NetWriter netWriter = new NetWriter();
                netWriter.append("tag", msgTag);
                netWriter.append("guid", ClickGuard.getGuid());

                String url = netWriter.url(3008);

                // Looper.prepare() may run only once per thread. Each ConsumeThread reaches it at
                // most once, from run().
                Looper.prepare();

                NetRequest request = new NetRequest();
                ProtocolData.BaseResponse response = request.pullSync(NetRequest.RequestType.ACT,
                        7001, url,
                        ProtocolData.BaseResponse.class);
                if (response != null) {
                    if (response.resultState != NdDataConst.RESULT_OK) {
                        Log.e(LOG_TAG, "updateConsumeTag errorCode:" + response.resultState);
                    }
                } else {
                    Log.e(LOG_TAG, "updateConsumeTag error:ndData = null");
                }
            }
        }

        public void requestStop() {
            this.stopRequested = true;
        }

        public boolean isStopRequested() {
            return stopRequested;
        }

        private void handleMessageBody(String data) {
            try {
                // Type 1 goes to dispatchPrivateMessage. Type 0 builds a notification whose target
                // depends on the act prefix. Other types and unknown prefixes do nothing, yet the
                // caller still acks the message; invalid JSON is logged and dropped.
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.optInt("type");
                if (TYPE_PRIVATE_MSG == type) {
                    dispatchPrivateMessage(jsonObject);
                } else if (type == TYPE_SYSTEM_MSG) {
                    String action = jsonObject.optString("act");
                    Intent intent;

                    if (TextUtils.isEmpty(action)) {
                        intent = new Intent(context, Changdu.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("isFromRabbitMq", true);

                        showNotification(NOTIFY_SYSTEM_MSG, context,
                                context.getString(R.string.app_name),
                                "您有一条消息",
                                stripHtmlLink(jsonObject.optString("msg")), 0, R.drawable.icon,
                                intent);
                    } else if (action.startsWith("ndaction:readbyte")) {
                        // 打开书籍
                        Bundle bd = new Bundle();
                        bd.putString("code_visit_url", action);
                        intent = new Intent(context, ClickGuard.getActionActivity(action));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(2);
                        intent.putExtras(bd);
                        intent.putExtra("isFromRabbitMq", true);

                        showNotification(NOTIFY_SYSTEM_MSG, context,
                                context.getString(R.string.app_name),
                                "您有一条消息",
                                stripHtmlLink(jsonObject.optString("msg")), 0, R.drawable.icon,
                                intent);

                    } else if (action.startsWith("ndaction:readonline")) {
                        // The notification opens the reader at the saved position when BookLookup
                        // finds the book and the history store has a bookmark for it; otherwise it
                        // opens the home activity.
                        ActionUrlParser.ActionParams aps = ActionUrlParser.ActionParams.parse(action);
                        String bookId = aps.getBookId();

                        // 处理订阅书籍点击后，直接进入阅读界面
                        // 书籍信息
                        Book book = BookLookup.findBook(bookId);
                        BookmarkRecord brRec = null;
                        if (book != null) {
                            brRec = BookDataManager.getHistoryStore().findBookmark(book.getBookId());
                        }
                        if (brRec == null) {
                            intent = new Intent(context, Changdu.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("isFromRabbitMq", true);
                        } else {
                            intent = new Intent(context, TextViewerActivity.class);

                            // Falls back to the bookmark's stored path when ChapterPathResolver
                            // returns null.
                            String path = StoragePath.ChapterPathResolver.resolvePath(brRec.getAbsolutePath());
                            if (path == null) {
                                path = brRec.getAbsolutePath();
                            }

                            intent.putExtra("absolutePath", path);
                            intent.putExtra("ro", true);
                            intent.putExtra("from", "chapteractivity");
                            intent.putExtra("chapterIndex", brRec.getChapterIndex());
                            intent.putExtra("siteID", brRec.getSiteId());
                            intent.putExtra("bookID", book.getBookId());
                            intent.putExtra("siteFlag", 1);
                            intent.putExtra("key_primeval_url", action);

                            intent.putExtra("location", brRec.getLocation());
                            intent.putExtra("sectOffset", brRec.getSectOffset());
                            intent.putExtra("actualOffset", brRec.getActualOffset());
                            intent.putExtra("isFromRabbitMq", true);
                        }

                        // setFlags replaces every flag set earlier on either intent, including
                        // SINGLE_TOP in the no-bookmark case.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(2);

                        showNotification(NOTIFY_SYSTEM_MSG, context,
                                context.getString(R.string.app_name),
                                "您有一条消息",
                                stripHtmlLink(jsonObject.optString("msg")), 0, R.drawable.icon,
                                intent);

                        // Chapter bookkeeping runs only when PushChapterStore holds info for the
                        // found book; a non-null bookInfo2 implies that book is non-null.
                        BookInfo2 bookInfo2 = book != null ? PushChapterStore.getBookInfo(book.getBookId()) : null;
                        if (bookInfo2 != null) {
                            int mostTopIndex = ChapterPushBroadcastReceiver.getMostTopIndex(book);
                            // deployIndex is the 0-based index of the last chapter before the new
                            // ones; chapterCount 250 with newChapterCount 3 gives 246.
                            int deployIndex = bookInfo2.chapterCount - bookInfo2.newChapterCount - 1;

                            // startIndex is -1 when getMostTopIndex is below deployIndex.
                            // Otherwise it is deployIndex if that chapter exists, or -1 with
                            // chapterMissing set.
                            if (mostTopIndex < deployIndex) {
                                bookInfo2.startIndex = -1;
                            } else {
                                if (ChapterPushBroadcastReceiver.hasChapter(book, deployIndex)) {
                                    bookInfo2.startIndex = deployIndex;
                                } else {
                                    bookInfo2.startIndex = -1;
                                    bookInfo2.chapterMissing = true;
                                }
                            }

                            // 章节列表每页100章
                            int pageIndex = deployIndex / 100 + 1;
                            // pageIndex is the 1-based page holding deployIndex, for example 246 /
                            // 100 + 1 = 3. The chapter index URL is registered before any page
                            // loads.
                            ChapterListLoader chapterListLoader = new ChapterListLoader();
                            ChapterListLoader.registerIndexUrl(bookInfo2.bookId, ClickGuard.parseChapterUrl(action));
                            chapterListLoader.loadChapters(bookInfo2.bookId, null,
                                    book.getCatalogId(), pageIndex, 100);

                            // Loads the following page too if one exists. 250 chapters give 249 /
                            // 100 + 1 = 3 pages, so page 3 is the last; 320 chapters give 4 pages,
                            // so page 4 is fetched as well.
                            if ((bookInfo2.chapterCount - 1) / 100 + 1 > pageIndex) {
                                chapterListLoader.loadChapters(bookInfo2.bookId, null,
                                        book.getCatalogId(), pageIndex + 1, 100);
                            }

                            // Records the last chapter's 0-based index, for example 249 for 250
                            // chapters.
                            PushChapterStore.setLastChapterIndex(bookInfo2.bookId, bookInfo2.chapterCount - 1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class NetworkCheckTask extends TimerTask {

        @Override
        public void run() {
            // Skips the tick while offline and waits for the next one. If connecting or opening
            // the channel fails, the next attempt also comes one tick, about 3 min, later.
            if (!isNetworkAvailable(context)) {
                Log.w(LOG_TAG, "network is invalid");
            } else {
                synchronized (this) {
                    Log.d(LOG_TAG, "start task");
                    if (consumeThread != null && consumeThread.isAlive()) {
                        if (timer != null) {
                            // A live consumer already exists, so the periodic check stops; timer
                            // becomes null while checkTask stays set.
                            timer.cancel();
                            timer = null;
                            Log.i(LOG_TAG, "timer task cancel");
                        }
                    } else {
                        if (connect()) {
                            if (createChannel()) {
                                consumeThread = new ConsumeThread();
                                // A daemon thread does not keep the JVM alive on its own.
                                consumeThread.setDaemon(true);
                                consumeThread.start();

                                // Cancelling after a successful start ends the periodic checks;
                                // only a later start() schedules them again.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    Log.i(LOG_TAG, "timer task cancel");
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
