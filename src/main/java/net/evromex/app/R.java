package net.evromex.app;

public final class R {
	private R() { }
	/**
	 * Color resources
	 */
	public static final class color {
		private color() { }
		public static int ic_launcher_background = 2131034179;
	}
	/**
	 * Drawable resources
	 */
	public static final class drawable {
		private drawable() { }
		public static int ic_launcher_background = 2131165301;
		public static int ic_launcher_foreground = 2131165302;
		public static int splash = 2131165317;
		public static int widget_action = 2131165321;
		public static int widget_background = 2131165322;
		public static int widget_glass = 2131165323;
		public static int widget_metric_background = 2131165324;
	}
	/**
	 * ID resources
	 */
	public static final class id {
		private id() { }
		public static int widget_booking_link = 2131230923;
		public static int widget_bookings_value = 2131230924;
		public static int widget_business_name = 2131230925;
		public static int widget_invoices = 2131230926;
		public static int widget_orders_value = 2131230927;
		public static int widget_revenue_value = 2131230928;
		public static int widget_root = 2131230929;
		public static int widget_sales_value = 2131230930;
		public static int widget_updated = 2131230931;
		public static int widget_views_value = 2131230932;
	}
	/**
	 * Layout resources
	 */
	public static final class layout {
		private layout() { }
		public static int activity_main = 2131427356;
		public static int widget_business_overview = 2131427373;
		public static int widget_evromex_stats = 2131427374;
	}
	/**
	 * Mipmap resources
	 */
	public static final class mipmap {
		private mipmap() { }
		public static int ic_launcher = 2131492864;
		public static int ic_launcher_foreground = 2131492865;
		public static int ic_launcher_round = 2131492866;
	}
	/**
	 * String resources
	 */
	public static final class string {
		private string() { }
		public static int app_name = 2131623964;
		public static int custom_url_scheme = 2131623990;
		public static int gcm_defaultSenderId = 2131623992;
		public static int google_api_key = 2131623993;
		public static int google_app_id = 2131623994;
		public static int google_crash_reporting_api_key = 2131623995;
		public static int google_storage_bucket = 2131623996;
		public static int package_name = 2131623998;
		public static int project_id = 2131623999;
		public static int title_activity_main = 2131624002;
		public static int widget_description = 2131624003;
	}
	/**
	 * Style resources
	 */
	public static final class style {
		private style() { }
		public static int AppTheme = 2131689477;
		public static int AppTheme_NoActionBar = 2131689478;
		public static int AppTheme_NoActionBarLaunch = 2131689479;
	}
	/**
	 * XML resources
	 */
	public static final class xml {
		private xml() { }
		public static int business_widget_info = 2131820544;
		public static int config = 2131820545;
		public static int evromex_stats_widget_info = 2131820546;
		public static int file_paths = 2131820547;
	}
}
