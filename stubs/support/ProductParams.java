/* Stand-in for Play Billing's product details params of a purchase flow (README: stand-ins). */
package support;

public class ProductParams {
    public final ProductInfo product;
    public final String offerToken;

    private ProductParams(ProductInfo product, String offerToken) {
        this.product = product;
        this.offerToken = offerToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private ProductInfo product;
        private String offerToken;

        public Builder setProductDetails(ProductInfo product) {
            this.product = product;
            return this;
        }

        public Builder setOfferToken(String offerToken) {
            this.offerToken = offerToken;
            return this;
        }

        /**
         * Builds even when no product or offer token is set, while Play Billing's builder throws
         * when the product details are missing.
         */
        public ProductParams build() {
            return new ProductParams(product, offerToken);
        }
    }
}
