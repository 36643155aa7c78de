package org.eclipse.paho.mqttv5.client.topic;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own table of the MQTT topics it listens to (not part of Paho). subscribe records a
 * listener under a topic; dispatch hands an arrived message to the listeners of its topic. The
 * broker-side subscription is the caller's (MqttHelper).
 */
public class TopicManager {
    /** Messages of the app's topics are delivered at least once. */
    static final int QOS = 1;

    private static final TopicManager INSTANCE = new TopicManager();

    private final ConcurrentHashMap<String, TopicBean> topics = new ConcurrentHashMap<>();

    public static TopicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the listener to the topic (a listener already there is kept once). Returns the topic,
     * or null when the topic is empty or there is no listener.
     */
    public TopicBean subscribe(String topic, ITopicListener listener) {
        if (topic == null || topic.isEmpty() || listener == null) {
            return null;
        }
        TopicBean bean = topics.computeIfAbsent(topic, t -> new TopicBean(t, QOS));
        bean.listeners.add(listener);
        return bean;
    }

    /** Hands the message to every listener of the topic; a topic nobody listens to is dropped. */
    public void dispatch(String topic, String message) {
        TopicBean bean = topic == null ? null : topics.get(topic);
        if (bean == null) {
            return;
        }
        for (ITopicListener listener : bean.listeners) {
            listener.messageArrived(message);
        }
    }
}
