// Stand-in for the Play Billing library: which products queryProductDetailsAsync asks for.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the builders' values unchecked; the library's builders reject an empty product list and a
 * product built without an id or a type.
 */
public class QueryProductDetailsParams {
    public final List<Product> productList;

    QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(this.productList);
        }
    }

    public static final class Product {
        public final String productId;
        public final String productType;

        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public String productId;
            public String productType;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                return new Product(this.productId, this.productType);
            }
        }
    }
}
