package org.eclipse.paho.mqttv5.client.topic;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One topic that the app listens to: its name, the QoS it is subscribed with at the broker, and
 * its listeners.
 */
public class TopicBean {
    public final String topic;
    public final int qos;
    final Set<ITopicListener> listeners = new CopyOnWriteArraySet<>();

    TopicBean(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }
}
