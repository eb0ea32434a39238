package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the server sells (JSON keys = field names): the store product id, its title and price
 * text, and the VIP days it gives.
 */
public class ProductInfo {
    public String productId;
    public String title;
    public String price;
    public int days;

    public ProductInfo(JSONObject json) {
        this.productId = StringUtils.optString(json, "productId");
        this.title = StringUtils.optString(json, "title");
        this.price = StringUtils.optString(json, "price");
        this.days = json.optInt("days");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("title", title);
            json.put("price", price);
            json.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
