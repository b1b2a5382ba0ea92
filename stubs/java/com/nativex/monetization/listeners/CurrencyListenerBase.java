package com.nativex.monetization.listeners;

/** Stand-in for the NativeX SDK's currency listener base type. */
public interface CurrencyListenerBase {
}
