package com.manuelpeinado.quickreturnheader;

public final class R {

	public static final class id {

		public static final int rqh__container = 2131034271;
		public static final int rqh__content_top_margin = 2131034272;
		public static final int rqh__scroll_view = 2131034270;
		public static final int frame = 2131034269;
	}

	public static final class layout {

		public static final int qrh__listview_container = 2130903092;
		public static final int qrh__scrollview_container = 2130903093;
	}
}
