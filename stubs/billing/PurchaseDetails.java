// Stand-in for the store billing library: details of a finished purchase.
package billing;

public class PurchaseDetails
{
    public String productId;

    public PurchaseDetails(String productId)
    {
        this.productId = productId;
    }
}
