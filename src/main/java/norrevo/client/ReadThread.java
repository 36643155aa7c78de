package norrevo.client;

import app.push.Message;
import app.push.MessageCallback;
import app.push.MessageIdHistory;
import norrevo.packet.IncomingPacket;
import norrevo.packet.PushPackets;
import norrevo.util.Logger;

/**
 * Reads the connected socket's frames until it is stopped: each pushed message is acknowledged
 * (subscribe) and, unless it was shown already, handed to the client's listeners. A read error on
 * a thread that was not stopped goes to SocketThreadManager.onReadDataError.
 */
public class ReadThread extends Thread {

    public NorrevoEnv env;
    public volatile boolean stopped;

    public ReadThread(String name) {
        super(name);
    }

    public void init(NorrevoEnv env) {
        this.env = env;
    }

    @Override
    public void run() {
        NorrevoClient client = NorrevoClient.getInstance();
        try {
            while (!stopped) {
                IncomingPacket packet = client.readPacket();
                if (packet == null || packet.getType() != PushPackets.TYPE_MESSAGE) {
                    continue;
                }
                Message msg = ((PushPackets.MessagePacket) packet).getMessage();
                client.subscribe(msg);
                if (MessageIdHistory.getInstance().add(msg)) {
                    for (MessageCallback listener : client.pushListeners) {
                        listener.onMessage(msg);
                    }
                }
            }
        } catch (Throwable t) {
            if (!stopped) {
                Logger.error(NorrevoClient.TAG, t);
                SocketThreadManager.getInstance().onReadDataError();
            }
        }
    }

    public void stopThread() {
        stopped = true;
    }
}
