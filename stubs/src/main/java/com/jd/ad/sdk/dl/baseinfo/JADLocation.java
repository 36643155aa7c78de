// Stand-in for the JD ad SDK's location value (the code only returns null for it).
package com.jd.ad.sdk.dl.baseinfo;

public class JADLocation {
}
