package com.dorlevik.baidu.lbs;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int icon_en = 0x7f0800c8;
		public static final int icon_st = 0x7f0800c9;

		private drawable() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f110031;

		private string() {
		}
	}
}
