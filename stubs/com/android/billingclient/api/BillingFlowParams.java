// Stand-in for the Play Billing library: what launchBillingFlow buys, and for which account.
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries the builders' values as given, with no checks; the library's build rejects an empty
 * product list, and its ProductDetailsParams build rejects a missing product or a subscription
 * without an offer token.
 */
public class BillingFlowParams {
    public final List<ProductDetailsParams> productDetailsParamsList;
    public final String obfuscatedAccountId;

    BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, String obfuscatedAccountId) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public List<ProductDetailsParams> productDetailsParamsList;
        public String obfuscatedAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this.productDetailsParamsList, this.obfuscatedAccountId);
        }
    }

    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public ProductDetails productDetails;
            public String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(this.productDetails, this.offerToken);
            }
        }
    }
}
