// Stand-in for Google Nearby Connections (not served by any registry): options of startAdvertising.
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {

    final Strategy strategy;

    private AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public static final class Builder {

        private Strategy strategy;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        /**
         * There is no medium to upgrade in this stand-in: the flag is accepted and has no effect.
         */
        public Builder setDisruptiveUpgrade(boolean disruptiveUpgrade) {
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions(strategy);
        }
    }
}
