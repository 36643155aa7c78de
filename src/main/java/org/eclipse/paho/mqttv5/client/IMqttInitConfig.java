package org.eclipse.paho.mqttv5.client;

import org.eclipse.paho.mqttv5.client.provider.CommonInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own settings of the long connection (not part of Paho), made with its Builder. The
 * credentials come from a CommonInfoProvider; the broker's address from the setting
 * {@value #SERVER_URI_PROPERTY} (a "tcp://host:port" on this machine); a null or empty serverURI lets
 * MqttHelper pick the test or production endpoint by isTest.
 */
public class IMqttInitConfig {
    /** The setting that names the broker. */
    public static final String SERVER_URI_PROPERTY = "zyts.mqtt.url";

    private final IMqttInfoProvider mqttInfoProvider;
    private final String serverURI;
    private final boolean test;
    private final boolean automaticReconnect;
    private final boolean cleanStart;
    private final int connectionTimeout;
    private final int keepAliveInterval;
    private final Map<String, String> customWebSocketHeaders;

    private IMqttInitConfig(Builder builder) {
        mqttInfoProvider = builder.mqttInfoProvider;
        serverURI = builder.serverURI;
        test = builder.test;
        automaticReconnect = builder.automaticReconnect;
        cleanStart = builder.cleanStart;
        connectionTimeout = builder.connectionTimeout;
        keepAliveInterval = builder.keepAliveInterval;
        customWebSocketHeaders = builder.customWebSocketHeaders;
    }

    public IMqttInfoProvider getMqttInfoProvider() {
        return mqttInfoProvider;
    }

    public String getServerURI() {
        return serverURI;
    }

    public boolean isTest() {
        return test;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public boolean isCleanStart() {
        return cleanStart;
    }

    /** Seconds to wait for the broker's answer to a connect. */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /** Seconds between keep-alive pings. */
    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public Map<String, String> getCustomWebSocketHeaders() {
        return customWebSocketHeaders;
    }

    public static class Builder {
        private IMqttInfoProvider mqttInfoProvider = new CommonInfoProvider();
        private String serverURI = System.getProperty(SERVER_URI_PROPERTY);
        private boolean test;
        private boolean automaticReconnect = true;
        private boolean cleanStart = true;
        private int connectionTimeout = 30;
        private int keepAliveInterval = 60;
        private Map<String, String> customWebSocketHeaders = new HashMap<>();

        public Builder setServerURI(String serverURI) {
            this.serverURI = serverURI;
            return this;
        }

        public Builder setCustomWebSocketHeaders(Map<String, String> headers) {
            this.customWebSocketHeaders = headers;
            return this;
        }

        public IMqttInitConfig build() {
            return new IMqttInitConfig(this);
        }
    }
}
