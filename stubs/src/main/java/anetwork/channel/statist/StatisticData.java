// Stand-in for the Alibaba network channel (anetwork) request statistics (the code only names the type).
package anetwork.channel.statist;

public class StatisticData {
}
