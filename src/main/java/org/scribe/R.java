package org.scribe;

/**
 * 자동생성.
 */
public final class R {

	// 이미지의 리소스 아이디
	public static final class drawable {

		public static final int ic_launcher = 0x7f020085;
	}

	// 레이아웃의 리소스 아이디
	public static final class layout {

		public static final int main = 0x7f040020;
	}

	// 문자열의 리소스 아이디
	public static final class string {

		public static final int app_name = 0x7f070045;
	}
}
