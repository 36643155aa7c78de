// Stand-in for the Xiaomi Mimo ad SDK's location value (the code only returns null for it).
package com.miui.zeus.mimo.sdk;

public class MimoLocation {
}
