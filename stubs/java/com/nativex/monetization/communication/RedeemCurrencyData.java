package com.nativex.monetization.communication;

import com.nativex.monetization.business.Balance;

import java.util.List;

/** Stand-in for the NativeX SDK's redemption result. */
public class RedeemCurrencyData {
	private final List<Balance> balances;

	public RedeemCurrencyData(List<Balance> balances) {
		this.balances = balances;
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
