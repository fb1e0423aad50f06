// Stand-in for Google Wallet's SupportWalletFragment, written from the app's calls: Wallet can't be reached from
// this host, so its frame holds no buy button and no masked wallet is ever returned (unpaid).
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportWalletFragment extends Fragment {
    private WalletFragmentInitParams initParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(WalletFragmentInitParams params) {
        initParams = params;
    }
}
