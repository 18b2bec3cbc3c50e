/*
 * Declares settings callbacks: one that passes a Fragment for a login button, and one that signals
 * a language change.
 */
package com.lanvorix.mountainresort.listeners;

import android.support.v4.app.Fragment;

public interface SettingsListener {
	public void onLoginGPlusBtn(Fragment fragment);
	public void onLanguageChanged();
}
