package stubserver;

import com.hivemq.embedded.EmbeddedHiveMQ;

import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Part of the replacement for the app's backend (see StubServer): the MQTT 5 broker of the app's
 * long connection (org.eclipse.paho.mqttv5.client.MqttHelper). It is HiveMQ CE, embedded, on a free
 * port of 127.0.0.1, its data in memory, without extensions; started when its address is first asked
 * for ({@link StubServer#mqttUrl}), stopped with the server. {@link #publish} sends as the backend would.
 */
public final class MqttBroker {

    private static EmbeddedHiveMQ hivemq;
    private static String url;
    private static File folder;

    private MqttBroker() {
    }

    /** Starts the broker (once); its address, "tcp://127.0.0.1:port". */
    static synchronized String start() {
        if (hivemq == null) {
            try {
                int port;
                try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    port = free.getLocalPort();
                }
                Path folder = Files.createTempDirectory("hivemq");
                MqttBroker.folder = folder.toFile();
                System.setProperty("hivemq.home", folder.toString());   // not the jar's folder: none in the sandbox
                Files.writeString(folder.resolve("config.xml"), "<hivemq><listeners><tcp-listener><port>" + port
                        + "</port><bind-address>127.0.0.1</bind-address></tcp-listener></listeners>"
                        + "<persistence><mode>in-memory</mode></persistence>"
                        + "<anonymous-usage-statistics><enabled>false</enabled></anonymous-usage-statistics></hivemq>");
                EmbeddedHiveMQ broker = EmbeddedHiveMQ.builder().withConfigurationFolder(folder)
                        .withDataFolder(folder).withExtensionsFolder(folder).withoutLoggingBootstrap().build();
                broker.start().join();
                hivemq = broker;
                url = "tcp://127.0.0.1:" + port;
            } catch (IOException e) {
                throw new IllegalStateException("MQTT broker did not start", e);
            }
        }
        return url;
    }

    static synchronized void stop() {
        if (hivemq != null) {
            try {
                hivemq.close();
            } catch (Exception ignored) {
            }
            hivemq = null;
            for (File f : folder.listFiles()) {
                f.delete();
            }
            folder.delete();
        }
    }

    /** Publishes the message to the topic, kept by the broker for those who subscribe later. */
    public static void publish(String topic, String message) throws MqttException {
        MqttClient client = new MqttClient(start(), "stub-backend", new MemoryPersistence());
        client.connect();
        client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, true);
        client.disconnect();
        client.close();
    }
}
