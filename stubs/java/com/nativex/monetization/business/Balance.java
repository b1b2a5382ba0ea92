package com.nativex.monetization.business;

/** Stand-in for the NativeX SDK's redeemed currency balance. */
public class Balance {
	private final String amount;

	public Balance(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}
}
