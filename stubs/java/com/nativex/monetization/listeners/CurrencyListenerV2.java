package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemCurrencyData;

/** Stand-in for the NativeX SDK's currency redemption listener. */
public interface CurrencyListenerV2 extends CurrencyListenerBase {
	void onRedeem(RedeemCurrencyData data);
}
