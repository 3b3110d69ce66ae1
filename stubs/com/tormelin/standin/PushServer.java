// Stand-in for the message server's side of push: it sends the messages that the app's
// RabbitMqManager consumes, through a real RabbitMQ broker (Debian's rabbitmq-server). The app
// declares a durable queue named after the device guid and binds it to the direct exchange "p2p"
// with the guid as routing key; this declares that exchange and publishes JSON bodies to a guid:
// type 0 system message (act: none, ndaction:readbyte or ndaction:readonline(<index url>&bookid=<id>):
// the reader and the push read the book id from bookid=), type 1 private
// message (uid, nick, head, msg, ts "yyyy-MM-dd HH:mm:ss"; touid the addressee, 0 for the current user).
package com.tormelin.standin;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;

import org.json.JSONObject;

public class PushServer {

	public static final String EXCHANGE = "p2p";

	private final Connection connection;
	private final Channel channel;

	/** config: "user|password|host|port|vhost", as the app reads it (ClickGuard.getMqConfig) */
	public PushServer(String config) throws Exception {
		String[] c = config.split("\\|");
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri("amqp://" + c[0] + ":" + c[1] + "@" + c[2] + ":" + c[3] + "/" + c[4]);
		connection = factory.newConnection();
		channel = connection.createChannel();
		channel.exchangeDeclare(EXCHANGE, "direct", true);
	}

	public void publish(String guid, String json) throws Exception {
		channel.basicPublish(EXCHANGE, guid, MessageProperties.PERSISTENT_TEXT_PLAIN, json.getBytes("UTF-8"));
	}

	/** A system message; action may be null */
	public void sendSystemMessage(String guid, String msg, String action) throws Exception {
		JSONObject o = new JSONObject().put("type", 0).put("msg", msg);
		if (action != null) {
			o.put("act", action);
		}
		publish(guid, o.toString());
	}

	/** A private message from user uid to user toUid (0: whoever is signed in) */
	public void sendPrivateMessage(String guid, long toUid, String uid, String nick, String msg) throws Exception {
		publish(guid, new JSONObject().put("type", 1).put("touid", toUid).put("uid", uid).put("nick", nick)
				.put("head", BookServerData.HOST + "/img/avatar.png").put("msg", msg)
				.put("ts", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).toString());
	}

	/** How many consumers read the device queue of guid (0 while the app has not bound it) */
	public int consumerCount(String guid) {
		try {
			Channel c = connection.createChannel();
			try {
				return c.queueDeclarePassive(guid).getConsumerCount();
			} finally {
				c.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** Drops what waits in the device queue of guid (declared as the app declares it) */
	public void purge(String guid) throws Exception {
		channel.queueDeclare(guid, true, false, false, null);
		channel.queuePurge(guid);
	}

	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
			// already closed
		}
	}
}
