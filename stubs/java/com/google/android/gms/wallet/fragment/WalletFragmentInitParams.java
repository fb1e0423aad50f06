// Stand-in for Google Wallet's WalletFragmentInitParams, written from the app's calls.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {
    /**
     * Kept only in package-private fields; Google Play services has getMaskedWalletRequest() and
     * getMaskedWalletRequestCode().
     */
    MaskedWalletRequest maskedWalletRequest;
    int maskedWalletRequestCode;

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public final class Builder {
        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            maskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
