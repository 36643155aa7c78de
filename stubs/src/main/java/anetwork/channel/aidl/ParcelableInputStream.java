// Stand-in for the Alibaba network channel (anetwork) response stream type (the code only names the type).
package anetwork.channel.aidl;

public interface ParcelableInputStream {
}
