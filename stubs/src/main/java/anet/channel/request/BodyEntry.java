// Stand-in for the Alibaba network channel (anet) request body type (the code only names the type).
package anet.channel.request;

public interface BodyEntry {
}
