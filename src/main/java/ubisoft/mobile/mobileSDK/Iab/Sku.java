package ubisoft.mobile.mobileSDK.Iab;

/**
 * One store item as the billing bindings hand it to native code: the item list fills the shop
 * fields, a purchase or an owned item the receipt fields. Native code reads the fields by name.
 */
public class Sku {

    /**
     * Native code reads these fields by name, so renaming a constant or field changes what it
     * sees.
     */
    public enum SkuType {
        Managed,
        Subscription,
        Consumable
    }

    public String id;
    public SkuType type;
    public String title;
    public String description;
    /** The price as the shop shows it, for example "$0.99". */
    public String formattedPrice;
    /** The number in formattedPrice. */
    public double price;
    /** The rest of formattedPrice, for example "$". */
    public String currency;

    /**
     * The receipt fields stay null until a purchase or an owned item fills them.
     */
    public String orderId;
    public String purchaseToken;
    public String signature;
    public String completeReceipt;

    /**
     * Fields that are null are skipped, except id. completeReceipt is never printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Sku[id=").append(id);
        if (type != null) sb.append(", type=").append(type);
        if (title != null) sb.append(", title=").append(title);
        if (description != null) sb.append(", description=").append(description);
        if (formattedPrice != null) {
            sb.append(", price=").append(formattedPrice)
              .append(" (").append(price).append(' ').append(currency).append(')');
        }
        if (orderId != null) sb.append(", orderId=").append(orderId);
        if (purchaseToken != null) sb.append(", purchaseToken=").append(purchaseToken);
        if (signature != null) sb.append(", signature=").append(signature);
        return sb.append(']').toString();
    }
}
