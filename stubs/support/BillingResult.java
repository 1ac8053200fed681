/* Stand-in for Play Billing's result of a billing call (README: stand-ins). */
package support;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
