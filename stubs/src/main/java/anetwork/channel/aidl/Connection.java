// Stand-in for the Alibaba network channel (anetwork) connection type (the code only names the type).
package anetwork.channel.aidl;

public interface Connection {
}
