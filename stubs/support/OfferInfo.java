/* Stand-in for Play Billing's subscription offer details (README: stand-ins). */
package support;

public class OfferInfo {
    private final String offerToken;

    public OfferInfo(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getOfferToken() {
        return offerToken;
    }
}
