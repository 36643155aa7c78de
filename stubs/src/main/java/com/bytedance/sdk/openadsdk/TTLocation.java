// Stand-in for the Pangle (CSJ) ad SDK's location value (the code only returns null for it).
package com.bytedance.sdk.openadsdk;

public class TTLocation {
}
