package com.renveza.robot;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int move = 2130771997;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int gfgTheme = 2131034205;
        public static final int gfgThemeTwo = 2131034206;
        public static final int purple_200 = 2131034692;
        public static final int purple_500 = 2131034693;
        public static final int purple_700 = 2131034694;
        public static final int teal_200 = 2131034708;
        public static final int teal_700 = 2131034709;
        public static final int white = 2131034715;

        private color() {
        }
    }

    public static final class drawable {
        public static final int background = 2131165272;
        public static final int background_game_item = 2131165273;
        public static final int circle = 2131165282;
        public static final int circle_red = 2131165283;
        public static final int fail = 2131165289;
        public static final int ic_launcher_background = 2131165292;
        public static final int ic_launcher_foreground = 2131165293;
        public static final int send = 2131165342;
        public static final int sucess = 2131165343;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnLog = 2131230818;
        public static final int btnLogout = 2131230819;
        public static final int btnNapXu = 2131230820;
        public static final int btnThanhToan = 2131230821;
        public static final int buttonMaximize = 2131230822;
        public static final int guideline2 = 2131230939;
        public static final int guideline5 = 2131230940;
        public static final int guideline7 = 2131230941;
        public static final int guideline8 = 2131230942;
        public static final int gvGame = 2131230943;
        public static final int home = 2131230946;
        public static final int iVImageUrl = 2131230950;
        public static final int iVLogo = 2131230951;
        public static final int imStatus = 2131230957;
        public static final int ivRs1 = 2131230966;
        public static final int ivRs2 = 2131230967;
        public static final int iwPlay = 2131230968;
        public static final int lblDays = 2131230973;
        public static final int lblExpireDate = 2131230974;
        public static final int lblGiahanPanel = 2131230975;
        public static final int lblGift = 2131230976;
        public static final int lblHanSuDung = 2131230977;
        public static final int lblHanSuDungValue = 2131230978;
        public static final int lblLichSuGiaoDich = 2131230979;
        public static final int lblMessage = 2131230980;
        public static final int lblMessageThanhToan = 2131230981;
        public static final int lblPrice = 2131230982;
        public static final int lblSoDienThoai = 2131230983;
        public static final int lblSoDu = 2131230984;
        public static final int lblSoduValue = 2131230985;
        public static final int lblTotalDays = 2131230986;
        public static final int lblUserMuaHang = 2131230987;
        public static final int lvLichSuGiaoDich = 2131230996;
        public static final int panel = 2131231079;
        public static final int panelGiaHan = 2131231080;
        public static final int panelHanSuDung = 2131231081;
        public static final int panelLSGD = 2131231082;
        public static final int panelSDT = 2131231083;
        public static final int panelXu = 2131231084;
        public static final int profile = 2131231098;
        public static final int spGoi = 2131231149;
        public static final int textView = 2131231198;
        public static final int textView10 = 2131231199;
        public static final int textView3 = 2131231200;
        public static final int textView4 = 2131231201;
        public static final int textView6 = 2131231202;
        public static final int textView7 = 2131231203;
        public static final int textView8 = 2131231204;
        public static final int textView9 = 2131231205;
        public static final int tvAmout = 2131231231;
        public static final int tvGiaoDich = 2131231232;
        public static final int tvID = 2131231233;
        public static final int tvImageUrl = 2131231234;
        public static final int tvMessage = 2131231235;
        public static final int tvTrangThai = 2131231236;
        public static final int txtSoDienThoai = 2131231237;
        public static final int wvPayment = 2131231258;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_payment = 2131427357;
        public static final int activity_profile = 2131427358;
        public static final int floating_layout = 2131427375;
        public static final int game_item = 2131427376;
        public static final int head_item_transaction = 2131427377;
        public static final int item_transaction = 2131427378;
        public static final int spinner_dropdown_item = 2131427436;
        public static final int spinner_item = 2131427437;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu = 2131492864;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int vertical_ellipsis = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int gameId = 2131689513;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_BotTX = 2131755534;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
