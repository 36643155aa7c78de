// Stand-in for the Kuaishou ad SDK's load manager (the code only passes it along).
package com.kwad.sdk.api;

public interface KsLoadManager {
}
