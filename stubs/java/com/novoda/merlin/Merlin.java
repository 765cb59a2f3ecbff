// Stand-in for Novoda Merlin: the connectivity-callback object. The app binds no callbacks to it
// and reads the state through MerlinsBeard, so it holds nothing.
package com.novoda.merlin;

import android.content.Context;

public class Merlin {
    private Merlin() {
    }

    public static class Builder {
        public Builder withConnectableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin();
        }
    }
}
