package dhq.pdfjs;

public final class R {
	private R() {}

	public static final class color {
		public static int button_normal = 2131099723;
		public static int disabled = 2131099814;
		public static int viewfile_toolbar_color = 2131100689;

		private color() {}
	}

	public static final class drawable {
		public static int darkdenim3 = 2131230989;
		public static int icon = 2131231151;
		public static int layoutselect = 2131231241;

		private drawable() {}
	}

	public static final class id {
		public static int bottombar = 2131296474;
		public static int docNameText = 2131296687;
		public static int filedownup = 2131296809;
		public static int filedownupll = 2131296810;
		public static int filedownuptxt = 2131296811;
		public static int offlineTip = 2131297212;
		public static int otherll = 2131297238;
		public static int pdf_refresh = 2131297257;
		public static int pdfviewer_icon = 2131297258;
		public static int pdfviewer_icon_outer = 2131297259;
		public static int pdfwebview = 2131297260;
		public static int player_backbtn = 2131297284;
		public static int player_header_cmds = 2131297285;
		public static int tips = 2131297606;
		public static int topBar = 2131297642;
		public static int topBarOuter = 2131297644;
		public static int upfromoutbt = 2131297703;
		public static int upfromoutll = 2131297704;
		public static int upfromouttxt = 2131297705;
		public static int viewfile2_delete = 2131297750;
		public static int viewfile2_deletell = 2131297751;
		public static int viewfile2_deletetxt = 2131297752;
		public static int viewfile2_details = 2131297753;
		public static int viewfile2_details_tv = 2131297755;
		public static int viewfile2_detailsll = 2131297756;
		public static int viewfile2_fileopen = 2131297758;
		public static int viewfile2_fileopenll = 2131297759;
		public static int viewfile2_fileopenlltxt = 2131297760;
		public static int viewfile2_shareto = 2131297766;
		public static int viewfile2_sharetoll = 2131297767;
		public static int viewfile2_sharetotxt = 2131297768;

		private id() {}
	}

	public static final class layout {
		public static int activity_main = 2131492896;

		private layout() {}
	}

	public static final class string {
		public static int app_name = 2131951799;
		public static int leftslider = 2131952266;
		public static int offline_tip = 2131952513;
		public static int pdf_upload_fromout = 2131952542;
		public static int uploadToDHQ = 2131952763;
		public static int viewer_Close = 2131952779;
		public static int viewer_refresh = 2131952780;
		public static int viewfile_delete = 2131952789;
		public static int viewfile_details = 2131952790;
		public static int viewfile_download = 2131952791;
		public static int viewfile_open = 2131952793;
		public static int viewfile_save = 2131952798;
		public static int viewfile_share = 2131952799;
		public static int viewfile_upload = 2131952808;

		private string() {}
	}

	public static final class style {
		public static int AppThemeOtherStatusBar = 2132017167;

		private style() {}
	}
}
