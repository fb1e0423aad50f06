// Stand-in for Google Wallet's MaskedWalletRequest, written from the app's calls.
package com.google.android.gms.wallet;

/**
 * Values are kept only in package-private fields, without the getters, such as getCurrencyCode(),
 * that Google Play services offers.
 */
public final class MaskedWalletRequest {
    PaymentMethodTokenizationParameters tokenizationParameters;
    boolean shippingAddressRequired;
    String estimatedTotalPrice, currencyCode;

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setEstimatedTotalPrice(String price) {
            estimatedTotalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
