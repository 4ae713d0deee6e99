package com.example.plxtv;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }
        public static int bg_button_highlight = 0x7f080079;
        public static int bg_card_focus_border = 0x7f08007a;
        public static int bg_card_gradient_overlay = 0x7f08007b;
        public static int bg_card_premium = 0x7f08007c;
        public static int bg_card_premium_v2 = 0x7f08007d;
        public static int bg_live_neon = 0x7f08007e;
        public static int bg_login_new = 0x7f08007f;
        public static int bg_main_global = 0x7f080080;
        public static int bg_movies_neon = 0x7f080081;
        public static int bg_plxtv = 0x7f080082;
        public static int bg_plxtv_modern = 0x7f080083;
        public static int bg_plxtv_premium = 0x7f080084;
        public static int bg_series_neo = 0x7f080085;
        public static int bg_sports_neon = 0x7f080086;
        public static int custom_progress_bar = 0x7f08008f;
        public static int ic_launcher_background = 0x7f0800f0;
        public static int splash_image = 0x7f080175;
    }

    public static final class id {

        private id() {
        }
        public static int btnAccount = 0x7f0b0082;
        public static int btnBack = 0x7f0b0083;
        public static int btnExit = 0x7f0b0084;
        public static int btnForward = 0x7f0b0085;
        public static int btnGlobalSearch = 0x7f0b0086;
        public static int btnLogin = 0x7f0b0087;
        public static int btnPlayPause = 0x7f0b0088;
        public static int btnPlayerBack = 0x7f0b0089;
        public static int btnRewind = 0x7f0b008a;
        public static int cardCatchUp = 0x7f0b0091;
        public static int cardLive = 0x7f0b0092;
        public static int cardMovies = 0x7f0b0093;
        public static int cardPoster = 0x7f0b0094;
        public static int cardSeries = 0x7f0b0095;
        public static int cardsContainer = 0x7f0b0096;
        public static int clockContainer = 0x7f0b00a6;
        public static int controlsLayout = 0x7f0b00b9;
        public static int etIptvPass = 0x7f0b0103;
        public static int etIptvUser = 0x7f0b0104;
        public static int etSearch = 0x7f0b0105;
        public static int ivBackgroundGlobal = 0x7f0b0192;
        public static int ivLoginBg = 0x7f0b0193;
        public static int ivSplash = 0x7f0b0194;
        public static int ivStreamIcon = 0x7f0b0195;
        public static int ivVodPoster = 0x7f0b0196;
        public static int loginCard = 0x7f0b01c4;
        public static int loginContainer = 0x7f0b01c5;
        public static int mainRootLayout = 0x7f0b01ca;
        public static int pbLoading = 0x7f0b024e;
        public static int playerRootLayout = 0x7f0b0257;
        public static int playerSeekBar = 0x7f0b0258;
        public static int playerView = 0x7f0b0259;
        public static int progressBar = 0x7f0b025f;
        public static int rvCategories = 0x7f0b0271;
        public static int rvEpisodes = 0x7f0b0272;
        public static int rvSeasons = 0x7f0b0273;
        public static int rvSeries = 0x7f0b0274;
        public static int rvStreams = 0x7f0b0275;
        public static int sideButtons = 0x7f0b0298;
        public static int tvCategoryName = 0x7f0b02f9;
        public static int tvHeader = 0x7f0b02fa;
        public static int tvLoadingPercent = 0x7f0b02fb;
        public static int tvPlayerStreamName = 0x7f0b02fc;
        public static int tvSeasonName = 0x7f0b02fd;
        public static int tvSeriesName = 0x7f0b02fe;
        public static int tvStreamEpg = 0x7f0b02ff;
        public static int tvStreamName = 0x7f0b0300;
        public static int tvVodTitle = 0x7f0b0301;
        public static int vodControlsLayout = 0x7f0b0314;
    }

    public static final class layout {

        private layout() {
        }
        public static int activity_catch_up = 0x7f0e001c;
        public static int activity_categories = 0x7f0e001d;
        public static int activity_live_streams = 0x7f0e001e;
        public static int activity_login = 0x7f0e001f;
        public static int activity_main = 0x7f0e0020;
        public static int activity_player = 0x7f0e0021;
        public static int activity_series = 0x7f0e0022;
        public static int activity_series_details = 0x7f0e0023;
        public static int activity_splash = 0x7f0e0024;
        public static int activity_vod_streams = 0x7f0e0025;
        public static int item_category = 0x7f0e0042;
        public static int item_season = 0x7f0e0043;
        public static int item_stream = 0x7f0e0044;
        public static int item_vod = 0x7f0e0045;
    }

    public static final class mipmap {

        private mipmap() {
        }
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;
    }

    public static final class string {

        private string() {
        }
        public static int app_name = 0x7f13001c;
    }

    public static final class style {

        private style() {
        }
        public static int CinemaCardImageStyle = 0x7f140125;
        public static int CinemaCardOverlay = 0x7f140126;
        public static int CinemaCardStyle = 0x7f140127;
        public static int CinemaCardTextSmall = 0x7f140128;
        public static int ResponsiveCinemaCardStyle = 0x7f140171;
        public static int Theme_PLXtv = 0x7f140310;
    }

    public static final class xml {

        private xml() {
        }
        public static int file_paths = 0x7f170000;
    }
}
