// Stand-in for the Pangle (CSJ) ad SDK's ad manager (the code only passes it along).
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {
}
