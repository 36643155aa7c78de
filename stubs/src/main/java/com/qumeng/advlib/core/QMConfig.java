// Stand-in for the Qumeng ad SDK's QMConfig.
package com.qumeng.advlib.core;

import android.content.Context;

public class QMConfig {
    private QMConfig() {
    }

    public static class Builder {
        public Builder versionName(String versionName) {
            return this;
        }

        public Builder customControl(QMCustomControl control) {
            return this;
        }

        public QMConfig build(Context context) {
            return new QMConfig();
        }
    }
}
