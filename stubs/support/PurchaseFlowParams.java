/* Stand-in for Play Billing's billing flow params (README: stand-ins). */
package support;

import java.util.List;

public class PurchaseFlowParams {
    public final List<ProductParams> products;

    private PurchaseFlowParams(List<ProductParams> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductParams> products;

        public Builder setProductDetailsParamsList(List<ProductParams> products) {
            this.products = products;
            return this;
        }

        /**
         * Builds with a null or empty list, whereas Play Billing's BillingFlowParams builder
         * throws when no product details are given.
         */
        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(products);
        }
    }
}
