package galnofen.bridgehelper;

import android.os.Build;

/**
 * What the bridge runs under: Unity when the Unity player is on the class path, else the C++ game.
 */
public class Bridge {

	public enum Platform {
		CPP, UNITY
	}

	private static Platform platform;

	public static synchronized Platform getPlatform() {
		if (platform == null) {
			try {
				Class.forName("com.unity3d.player.UnityPlayer");
				platform = Platform.UNITY;
			} catch (ClassNotFoundException e) {
				platform = Platform.CPP;
			}
		}
		return platform;
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for");
	}
}
