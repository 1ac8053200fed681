/* Stand-in for Play Billing's product details (README: stand-ins). */
package support;

import java.util.List;

public class ProductInfo {
    private final String formattedPrice;
    private final List<OfferInfo> offers;

    public ProductInfo(String formattedPrice, List<OfferInfo> offers) {
        this.formattedPrice = formattedPrice;
        this.offers = offers;
    }

    /**
     * The stub keeps the price on the product itself, whereas Play Billing's ProductDetails gives
     * it through its one-time purchase offer details.
     */
    public String getFormattedPrice() {
        return formattedPrice;
    }

    public List<OfferInfo> getOffers() {
        return offers;
    }
}
