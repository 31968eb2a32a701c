package com.fyber.inneractive.sdk.external;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
public class ImpressionData {
    private final Pricing pricing;

    public ImpressionData(double value) {
        pricing = new Pricing(value);
    }

    public Pricing getPricing() {
        return pricing;
    }

    public static class Pricing {
        private final double value;

        Pricing(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
