package com.dravilio.hostapr;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int blue_100 = 2131034146;
        public static int blue_300 = 2131034147;
        public static int blue_500 = 2131034148;
        public static int blue_700 = 2131034149;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int green_100 = 2131034213;
        public static int green_300 = 2131034214;
        public static int green_500 = 2131034215;
        public static int green_700 = 2131034216;
        public static int ic_launcher_background = 2131034219;
        public static int purple_200 = 2131034884;
        public static int purple_500 = 2131034885;
        public static int purple_700 = 2131034886;
        public static int red_100 = 2131034887;
        public static int red_300 = 2131034888;
        public static int red_500 = 2131034889;
        public static int red_700 = 2131034890;
        public static int teal_200 = 2131034903;
        public static int teal_700 = 2131034904;
        public static int white = 2131034907;
    }
    public static final class drawable {
        private drawable() {}
        public static int aaaa = 2131165225;
        public static int asia = 2131165305;
        public static int asia15 = 2131165306;
        public static int background1 = 2131165309;
        public static int baseline_credit_card_24 = 2131165310;
        public static int baseline_explore_24 = 2131165311;
        public static int baseline_home_24 = 2131165312;
        public static int baseline_settings_24 = 2131165313;
        public static int btn_background_1 = 2131165314;
        public static int btn_background_2 = 2131165315;
        public static int custom_dialog_bg = 2131165324;
        public static int ic_1 = 2131165330;
        public static int ic_2 = 2131165331;
        public static int ic_3 = 2131165332;
        public static int ic_4 = 2131165333;
        public static int ic_5 = 2131165334;
        public static int ic_baseline_home_24 = 2131165336;
        public static int ic_baseline_person_24 = 2131165337;
        public static int ic_baseline_settings_24 = 2131165338;
        public static int ic_baseline_star_rate_24 = 2131165339;
        public static int ic_dashboard_black_24dp = 2131165348;
        public static int ic_home_black_24dp = 2131165349;
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int ic_notifications_black_24dp = 2131165360;
        public static int img = 2131165362;
        public static int korek = 2131165364;
        public static int logo = 2131165365;
        public static int password_icon = 2131165438;
        public static int profile = 2131165439;
        public static int pubg = 2131165440;
        public static int razer_gold = 2131165441;
        public static int selector = 2131165442;
        public static int ssss = 2131165443;
        public static int steam = 2131165444;
        public static int top_background = 2131165448;
        public static int username_icon = 2131165449;
        public static int yalla_ludo = 2131165450;
        public static int zain = 2131165451;
    }
    public static final class id {
        private id() {}
        public static int CardsRefresh = 2131230724;
        public static int MainRefresh = 2131230727;
        public static int MyCardsRefresh = 2131230728;
        public static int MyCards_title2 = 2131230729;
        public static int Scan = 2131230736;
        public static int agent = 2131230797;
        public static int balance = 2131230815;
        public static int btnBlock = 2131230828;
        public static int btnCopy = 2131230829;
        public static int btnDialogCancel = 2131230830;
        public static int btnDialogConfirm = 2131230831;
        public static int btnPrint = 2131230832;
        public static int button = 2131230833;
        public static int button2 = 2131230834;
        public static int button3 = 2131230835;
        public static int button4 = 2131230836;
        public static int button5 = 2131230837;
        public static int buttonFetch = 2131230838;
        public static int buttonFetch2 = 2131230839;
        public static int button_bluetooth = 2131230841;
        public static int button_bluetooth_browse = 2131230842;
        public static int button_tcp = 2131230843;
        public static int button_usb = 2131230844;
        public static int card = 2131230848;
        public static int cards_title = 2131230849;
        public static int container = 2131230873;
        public static int date = 2131230886;
        public static int edittext_tcp_ip = 2131230923;
        public static int edittext_tcp_port = 2131230924;
        public static int food_recipes_list = 2131230948;
        public static int home = 2131230965;
        public static int home_title = 2131230967;
        public static int imageView = 2131230977;
        public static int imageView2 = 2131230978;
        public static int images_home = 2131230979;
        public static int img = 2131230980;
        public static int loading_home = 2131231001;
        public static int login = 2131231002;
        public static int main = 2131231004;
        public static int mycards = 2131231064;
        public static int nav = 2131231065;
        public static int paired_devices = 2131231105;
        public static int phone = 2131231116;
        public static int price = 2131231121;
        public static int pwd = 2131231124;
        public static int pwd2 = 2131231125;
        public static int results = 2131231130;
        public static int results1 = 2131231131;
        public static int results2 = 2131231132;
        public static int settings = 2131231163;
        public static int textView = 2131231223;
        public static int textView2 = 2131231224;
        public static int text_center = 2131231225;
        public static int text_up = 2131231229;
        public static int title_paired_devices = 2131231239;
    }
    public static final class layout {
        private layout() {}
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_print = 2131427358;
        public static int activity_register = 2131427359;
        public static int cards = 2131427360;
        public static int cards_view = 2131427361;
        public static int custom_dialog_box = 2131427363;
        public static int custom_dialog_box_error = 2131427364;
        public static int custom_dialog_box_mycards = 2131427365;
        public static int device_list = 2131427381;
        public static int device_name = 2131427382;
        public static int main = 2131427390;
        public static int main_cards = 2131427391;
        public static int my_cards = 2131427438;
        public static int my_cards_view = 2131427439;
        public static int profile = 2131427446;
    }
    public static final class menu {
        private menu() {}
        public static int main_bar = 2131558400;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131820572;
        public static int hello_world = 2131820598;
        public static int menu_settings = 2131820649;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131886091;
        public static int Base_Theme_MyApplication = 2131886201;
        public static int Theme_MyApplication = 2131886710;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
    }
}
