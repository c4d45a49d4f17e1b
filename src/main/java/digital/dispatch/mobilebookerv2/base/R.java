package digital.dispatch.mobilebookerv2.base;

/** 
 *  Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int job_item=0x7f060000;
        public static final int street_name_first_country_code=0x7f060003;
        public static final int tip_percentage_list=0x7f060002;
        public static final int track_arrive_state_list=0x7f060001;
    }
    public static final class attr {
        public static final int BackGround=0x7f01000f;
        public static final int EditTextTheme=0x7f010029;
        public static final int Icon=0x7f01002a;
        public static final int InfoButton=0x7f010022;
        public static final int InfoTextView=0x7f010016;
        public static final int InfoTextViewClickable=0x7f010017;
        public static final int LLayoutBG_Bot=0x7f010026;
        public static final int LLayoutBG_Mid=0x7f010025;
        public static final int LLayoutBG_Single=0x7f010027;
        public static final int LLayoutBG_Top=0x7f010024;
        public static final int LLayoutBG_pay=0x7f010028;
        public static final int LogoBanner=0x7f010018;
        public static final int NoTextButton=0x7f01001e;
        public static final int NoTextButton_Bot=0x7f01001d;
        public static final int NoTextButton_Mid=0x7f01001c;
        public static final int NoTextButton_Single=0x7f01001a;
        public static final int NoTextButton_Top=0x7f01001b;
        public static final int NormalButton=0x7f01001f;
        public static final int PaymentMethodButton=0x7f010020;
        public static final int ScrollLinearLayout=0x7f010010;
        public static final int TabBackGround=0x7f010012;
        public static final int TabButton=0x7f010011;
        public static final int TableTextView=0x7f010014;
        public static final int TextView=0x7f010013;
        public static final int TimeButton=0x7f010023;
        public static final int TimeSelectButton=0x7f010021;
        public static final int TitleTextView=0x7f010015;
        public static final int TransparentLayoutButton=0x7f010019;
        public static final int mapType=0x7f010001;
        /** Sets the bearing for the camera bearing for the map.
         */
        public static final int cameraBearing=0x7f010002;
        /** Sets the latitude for the camera target for the map.
         */
        public static final int cameraTargetLat=0x7f010003;
        /** Sets the longitude for the camera target for the map.
         */
        public static final int cameraTargetLng=0x7f010004;
        /** Sets the tilt angle for the camera tilt for the map.
         */
        public static final int cameraTilt=0x7f010005;
        /** Sets the zoom level for the camera zoom for the map.
         */
        public static final int cameraZoom=0x7f010006;
        public static final int title=0x7f010000;
        /** Specifies whether the Compass should be enabled. The compass is an icon on the map that indicates the orientation of the map. It is shown in the upper left hand corner of the map. The compass will only be displayed if the user has enabled the ‘My Location’ layer (by calling {@link com.google.android.gms.maps.GoogleMap#setMyLocationEnabled(boolean)}) and if the camera view is not oriented towards the North. If disabled, the compass will never be displayed. The compass is enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiCompass=0x7f010007;
        /** Specifies whether rotate gestures should be enabled. If disabled, only tilt gestures are enabled. Rotate gestures are enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiRotateGestures=0x7f010008;
        /** Specifies whether scroll gestures should be enabled.  Scroll gestures are enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiScrollGestures=0x7f010009;
        /** Specifies whether tilt gestures should be enabled.  Tilt gestures are enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiTiltGestures=0x7f01000a;
        /** Specifies whether the zoom controls should be enabled. The zoom controls are buttons that are displayed in the lower right hand corner of the map. They enable zooming in and out on the map. If disabled, the map can still be zoomed using zoom gestures.  Zoom controls are enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiZoomControls=0x7f01000b;
        /** Specifies whether zoom gestures should be enabled. Zoom gestures refer to the pinch gestures for zooming in and out. If disabled, zoom controls will still allow zooming in and out. Zoom gestures are enabled by default.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int uiZoomGestures=0x7f01000c;
        /** Setting this makes the map use the life cycle of the view containing the map rather than the life cycle of the window containing the map. It's useful in fragments. Note that if useViewLifecycle is used for example in a fragment's onCreateView method and there is a map in sub fragment of the fragment during onDestroyView there will be an exception (whereas without the flag it would work). To prevent this the flag should be removed in onDestroyView method to make current view visible again.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int useViewLifecycle=0x7f01000d;
        /** Specifies if the map's surface will be displayed on top of its window.  By default this is false in a map which is its own window, and true if a map is a child view of another window.
          
          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int zOrderOnTop=0x7f01000e;
    }
    public static final class color {
        public static final int AliceBlue=0x7f080039;
        public static final int AntiqueWhite=0x7f08002f;
        public static final int Aqua=0x7f080089;
        public static final int Aquamarine=0x7f08006e;
        public static final int Azure=0x7f080037;
        public static final int Beige=0x7f080034;
        public static final int Bisque=0x7f08001a;
        public static final int Black=0x7f080098;
        public static final int BlanchedAlmond=0x7f080018;
        public static final int Blue=0x7f080094;
        public static final int BlueViolet=0x7f080067;
        public static final int Brown=0x7f08005b;
        public static final int BurlyWood=0x7f080041;
        public static final int CadetBlue=0x7f080079;
        public static final int Chartreuse=0x7f08006f;
        public static final int Chocolate=0x7f08004b;
        public static final int Coral=0x7f080024;
        public static final int CornflowerBlue=0x7f080078;
        public static final int Cornsilk=0x7f080014;
        public static final int Crimson=0x7f080044;
        public static final int Cyan=0x7f08008a;
        public static final int DarkBlue=0x7f080096;
        public static final int DarkCyan=0x7f080090;
        public static final int DarkGoldenrod=0x7f080053;
        public static final int DarkGray=0x7f08005a;
        public static final int DarkGreen=0x7f080093;
        public static final int DarkKhaki=0x7f080050;
        public static final int DarkMagenta=0x7f080065;
        public static final int DarkOliveGreen=0x7f08007a;
        public static final int DarkOrange=0x7f080023;
        public static final int DarkOrchid=0x7f08005e;
        public static final int DarkRed=0x7f080066;
        public static final int DarkSalmon=0x7f08003e;
        public static final int DarkSeaGreen=0x7f080063;
        public static final int DarkSlateBlue=0x7f08007d;
        public static final int DarkSlateGray=0x7f080083;
        public static final int DarkTurquoise=0x7f08008e;
        public static final int DarkViolet=0x7f080060;
        public static final int DeepPink=0x7f080028;
        public static final int DeepSkyBlue=0x7f08008f;
        public static final int DimGray=0x7f080076;
        public static final int DodgerBlue=0x7f080087;
        public static final int FireBrick=0x7f080054;
        public static final int FloralWhite=0x7f080012;
        public static final int ForestGreen=0x7f080085;
        public static final int Fuchsia=0x7f080029;
        public static final int Gainsboro=0x7f080043;
        public static final int GhostWhite=0x7f080031;
        public static final int Gold=0x7f08001e;
        public static final int Goldenrod=0x7f080046;
        public static final int Gray=0x7f08006a;
        public static final int Green=0x7f080092;
        public static final int GreenYellow=0x7f080058;
        public static final int Honeydew=0x7f080038;
        public static final int HotPink=0x7f080025;
        public static final int IndianRed=0x7f08004d;
        public static final int Indigo=0x7f08007b;
        public static final int Ivory=0x7f08000e;
        public static final int Khaki=0x7f08003a;
        public static final int Lavender=0x7f08003f;
        public static final int LavenderBlush=0x7f080016;
        public static final int LawnGreen=0x7f080070;
        public static final int LemonChiffon=0x7f080013;
        public static final int LightBlue=0x7f080059;
        public static final int LightCoral=0x7f08003b;
        public static final int LightCyan=0x7f080040;
        public static final int LightGoldenrodYellow=0x7f08002d;
        public static final int LightGreen=0x7f080062;
        public static final int LightGrey=0x7f080049;
        public static final int LightPink=0x7f080020;
        public static final int LightSalmon=0x7f080022;
        public static final int LightSeaGreen=0x7f080086;
        public static final int LightSkyBlue=0x7f080068;
        public static final int LightSlateGray=0x7f080072;
        public static final int LightSteelBlue=0x7f080056;
        public static final int LightYellow=0x7f08000f;
        public static final int Lime=0x7f08008c;
        public static final int LimeGreen=0x7f080082;
        public static final int Linen=0x7f08002e;
        public static final int Magenta=0x7f08002a;
        public static final int Maroon=0x7f08006d;
        public static final int MediumAquamarine=0x7f080077;
        public static final int MediumBlue=0x7f080095;
        public static final int MediumOrchid=0x7f080052;
        public static final int MediumPurple=0x7f080061;
        public static final int MediumSeaGreen=0x7f080081;
        public static final int MediumSlateBlue=0x7f080071;
        public static final int MediumSpringGreen=0x7f08008d;
        public static final int MediumTurquoise=0x7f08007c;
        public static final int MediumVioletRed=0x7f08004e;
        public static final int MidnightBlue=0x7f080088;
        public static final int MintCream=0x7f080032;
        public static final int MistyRose=0x7f080019;
        public static final int Moccasin=0x7f08001b;
        public static final int NavajoWhite=0x7f08001c;
        public static final int Navy=0x7f080097;
        public static final int OldLace=0x7f08002c;
        public static final int Olive=0x7f08006b;
        public static final int OliveDrab=0x7f080074;
        public static final int Orange=0x7f080021;
        public static final int OrangeRed=0x7f080027;
        public static final int Orchid=0x7f080047;
        public static final int PaleGoldenrod=0x7f08003c;
        public static final int PaleGreen=0x7f08005f;
        public static final int PaleTurquoise=0x7f080057;
        public static final int PaleVioletRed=0x7f080045;
        public static final int PapayaWhip=0x7f080017;
        public static final int PeachPuff=0x7f08001d;
        public static final int Peru=0x7f08004c;
        public static final int Pink=0x7f08001f;
        public static final int Plum=0x7f080042;
        public static final int PowderBlue=0x7f080055;
        public static final int Purple=0x7f08006c;
        public static final int Red=0x7f08002b;
        public static final int RosyBrown=0x7f080051;
        public static final int RoyalBlue=0x7f08007f;
        public static final int SaddleBrown=0x7f080064;
        public static final int Salmon=0x7f080030;
        public static final int SandyBrown=0x7f080036;
        public static final int SeaGreen=0x7f080084;
        public static final int Seashell=0x7f080015;
        public static final int Sienna=0x7f08005c;
        public static final int Silver=0x7f08004f;
        public static final int SkyBlue=0x7f080069;
        public static final int SlateBlue=0x7f080075;
        public static final int SlateGray=0x7f080073;
        public static final int Snow=0x7f080011;
        public static final int SpringGreen=0x7f08008b;
        public static final int SteelBlue=0x7f08007e;
        public static final int Tan=0x7f08004a;
        public static final int Teal=0x7f080091;
        public static final int Thistle=0x7f080048;
        public static final int Tomato=0x7f080026;
        public static final int Turquoise=0x7f080080;
        public static final int Violet=0x7f08003d;
        public static final int Wheat=0x7f080035;
        public static final int White=0x7f08000d;
        public static final int WhiteSmoke=0x7f080033;
        public static final int Yellow=0x7f080010;
        public static final int YellowGreen=0x7f08005d;
        public static final int actionbar_background_end=0x7f080003;
        public static final int actionbar_background_item_pressed_end=0x7f080005;
        public static final int actionbar_background_item_pressed_start=0x7f080004;
        public static final int actionbar_background_start=0x7f080002;
        public static final int actionbar_separator=0x7f080000;
        public static final int actionbar_text_color=0x7f080006;
        public static final int actionbar_title=0x7f080001;
        public static final int trackbooking_btn_alert_dialog_gradiant_bot=0x7f080008;
        public static final int trackbooking_btn_alert_dialog_gradiant_bot_pressed=0x7f08000a;
        public static final int trackbooking_btn_alert_dialog_gradiant_top=0x7f080007;
        public static final int trackbooking_btn_alert_dialog_gradiant_top_pressed=0x7f080009;
        public static final int trackbooking_btn_alert_dialog_negative_text=0x7f08000c;
        public static final int trackbooking_btn_alert_dialog_positive_text=0x7f08000b;
    }
    public static final class dimen {
        /** Height of the actionbar. 
         */
        public static final int actionbar_height=0x7f040002;
        public static final int actionbar_item_height=0x7f040003;
        public static final int actionbar_item_width=0x7f040004;
        /** Default screen margins, per the Android Design guidelines. 
         */
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020000;
        public static final int actionbar_background=0x7f020001;
        public static final int actionbar_btn=0x7f020002;
        public static final int actionbar_btn_normal=0x7f020003;
        public static final int actionbar_btn_pressed=0x7f020004;
        public static final int background=0x7f020005;
        public static final int bookingmap_btn_address_book=0x7f020006;
        public static final int bookingmap_btn_address_book_pressed=0x7f020007;
        public static final int bookingmap_btn_info=0x7f020008;
        public static final int bookingmap_btn_info_pressed=0x7f020009;
        public static final int bookingmap_btn_track=0x7f02000a;
        public static final int bookingmap_btn_track_pressed=0x7f02000b;
        public static final int booktaxi_pass_num_dec=0x7f02000c;
        public static final int booktaxi_pass_num_dec_pressed=0x7f02000d;
        public static final int booktaxi_pass_num_inc=0x7f02000e;
        public static final int booktaxi_pass_num_inc_pressed=0x7f02000f;
        public static final int btn_back=0x7f020010;
        public static final int btn_back_pressed=0x7f020011;
        public static final int btn_info=0x7f020012;
        public static final int btn_info_pressed=0x7f020013;
        public static final int btn_radio_pressed=0x7f020014;
        public static final int btn_radio_selected=0x7f020015;
        public static final int btn_radio_unselected=0x7f020016;
        public static final int btn_refresh=0x7f020017;
        public static final int btn_refresh_pressed=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int icon=0x7f02001a;
        public static final int marker_72=0x7f02001b;
        public static final int marker_72_green=0x7f02001c;
        public static final int marker_lift_72=0x7f02001d;
        public static final int marker_lift_72_green=0x7f02001e;
        public static final int menu_tab_selected=0x7f02001f;
        public static final int menu_tab_unselected=0x7f020020;
        public static final int newbooking_banner_logo=0x7f020021;
        public static final int newbooking_tab_selected=0x7f020022;
        public static final int newbooking_tab_unselected=0x7f020023;
        public static final int pay_bg=0x7f020024;
        public static final int pay_bg_pressed=0x7f020025;
        public static final int save_book_btn_invalid=0x7f020026;
        public static final int save_book_btn_invalid_long=0x7f020027;
        public static final int save_book_btn_invalid_medium=0x7f020028;
        public static final int save_book_btn_pressed=0x7f020029;
        public static final int save_book_btn_pressed_long=0x7f02002a;
        public static final int save_book_btn_pressed_medium=0x7f02002b;
        public static final int save_book_btn_valid=0x7f02002c;
        public static final int save_book_btn_valid_long=0x7f02002d;
        public static final int save_book_btn_valid_medium=0x7f02002e;
        public static final int selector_table_bg_top=0x7f02002f;
        public static final int setting_tab_selected=0x7f020030;
        public static final int setting_tab_unselected=0x7f020031;
        public static final int table_bg_bot=0x7f020032;
        public static final int table_bg_bot_pressed=0x7f020033;
        public static final int table_bg_mid=0x7f020034;
        public static final int table_bg_mid_pressed=0x7f020035;
        public static final int table_bg_single=0x7f020036;
        public static final int table_bg_single_pressed=0x7f020037;
        public static final int table_bg_top=0x7f020038;
        public static final int table_bg_top_pressed=0x7f020039;
        public static final int table_drop_down_arrow=0x7f02003a;
        public static final int trackbooking_btn_alert_dialog=0x7f02003b;
        public static final int trackbooking_btn_alert_dialog_pressed=0x7f02003c;
        public static final int trackbooking_btn_refresh=0x7f02003d;
        public static final int trackbooking_btn_refresh_pressed=0x7f02003e;
        public static final int trackbooking_tab_selected=0x7f02003f;
        public static final int trackbooking_tab_unselected=0x7f020040;
        public static final int trackingmap_btn_focus=0x7f020041;
        public static final int trackingmap_btn_focus_pressed=0x7f020042;
        public static final int trackingmap_btn_send_msg=0x7f020043;
        public static final int trackingmap_btn_send_msg_pressed=0x7f020044;
        public static final int trackingmap_car_location=0x7f020045;
        public static final int wheel_bg=0x7f020046;
        public static final int wheel_val=0x7f020047;
    }
    public static final class id {
        public static final int account_info_actionbar=0x7f09001b;
        public static final int action_settings=0x7f090090;
        public static final int actionbar_actions=0x7f09000a;
        public static final int actionbar_home=0x7f090005;
        public static final int actionbar_home_bg=0x7f090007;
        public static final int actionbar_home_btn=0x7f090008;
        public static final int actionbar_home_is_back=0x7f090009;
        public static final int actionbar_home_logo=0x7f090006;
        public static final int actionbar_item=0x7f09000d;
        public static final int actionbar_progress=0x7f09000b;
        public static final int actionbar_title=0x7f09000c;
        public static final int additional_info_actionbar=0x7f090021;
        public static final int address=0x7f09000f;
        public static final int address_edit_actionbar=0x7f090024;
        public static final int book_map_actionbar=0x7f090050;
        public static final int book_taxi_actionbar=0x7f090028;
        public static final int booking_status=0x7f090055;
        public static final int btn_account_info=0x7f09007f;
        public static final int btn_add_credit_card=0x7f090049;
        public static final int btn_add_pin=0x7f09004a;
        public static final int btn_addition_info=0x7f09003b;
        public static final int btn_addr_edit_clr=0x7f090027;
        public static final int btn_book_now=0x7f09003c;
        public static final int btn_book_taxi=0x7f090058;
        public static final int btn_book_time=0x7f09002e;
        public static final int btn_cancel=0x7f090020;
        public static final int btn_clear=0x7f090023;
        public static final int btn_credit_card=0x7f09007e;
        public static final int btn_from_address=0x7f090030;
        public static final int btn_new_book_info=0x7f09005a;
        public static final int btn_new_booking=0x7f09004d;
        public static final int btn_pay=0x7f09006a;
        public static final int btn_payment_account_num=0x7f090060;
        public static final int btn_payment_credit_card=0x7f090062;
        public static final int btn_register=0x7f09007a;
        public static final int btn_request_again=0x7f09007c;
        public static final int btn_save=0x7f09001f;
        public static final int btn_save_setting=0x7f090079;
        public static final int btn_setting=0x7f09004f;
        public static final int btn_taxi_type=0x7f090036;
        public static final int btn_time_cancel=0x7f090088;
        public static final int btn_time_set=0x7f090087;
        public static final int btn_to_address=0x7f090033;
        public static final int btn_track_booking=0x7f09004e;
        public static final int btn_verify_sms=0x7f09007b;
        public static final int carNum=0x7f090014;
        public static final int cb_book_by_account=0x7f090039;
        public static final int contactAddress=0x7f090053;
        public static final int credit_info_actionbar=0x7f09003d;
        public static final int credit_list_actionbar=0x7f090046;
        public static final int currentLocation=0x7f090052;
        public static final int edt_account_number=0x7f09001c;
        public static final int edt_additional_info=0x7f090022;
        public static final int edt_address=0x7f090025;
        public static final int edt_apt_num=0x7f090026;
        public static final int edt_card_expiry_month=0x7f090041;
        public static final int edt_card_expiry_year=0x7f090042;
        public static final int edt_card_number=0x7f090040;
        public static final int edt_confirm_pin=0x7f090071;
        public static final int edt_cvv=0x7f090043;
        public static final int edt_email_for_card=0x7f090045;
        public static final int edt_fare_amount=0x7f090063;
        public static final int edt_holder_name=0x7f09003f;
        public static final int edt_new_pin=0x7f090070;
        public static final int edt_nickname=0x7f09003e;
        public static final int edt_old_pin=0x7f09006f;
        public static final int edt_password=0x7f09001e;
        public static final int edt_phoneNum=0x7f090076;
        public static final int edt_sms_verify=0x7f090078;
        public static final int edt_tip_amount=0x7f090068;
        public static final int edt_userName=0x7f090075;
        public static final int edt_zip_code=0x7f090044;
        public static final int et_acc_num=0x7f090038;
        public static final int fest_disclaimer=0x7f090013;
        public static final int fest_fare_estimate=0x7f090012;
        public static final int fest_title=0x7f090011;
        public static final int imageView1=0x7f090015;
        public static final int imv_logo=0x7f090057;
        public static final int info=0x7f090054;
        public static final int instruct_credit_card=0x7f090048;
        public static final int ll_account_password=0x7f09001d;
        public static final int ll_addition=0x7f09003a;
        public static final int ll_book_by_account=0x7f090037;
        public static final int ll_credit_card_list=0x7f090047;
        public static final int ll_estimate_fare=0x7f090034;
        public static final int ll_fav=0x7f09005b;
        public static final int ll_from=0x7f09002f;
        public static final int ll_later_time=0x7f09002d;
        public static final int ll_old_pin=0x7f09006e;
        public static final int ll_open_booking=0x7f09008d;
        public static final int ll_payment_credit_card_list=0x7f090061;
        public static final int ll_pin_protection=0x7f09006d;
        public static final int ll_prev_booking=0x7f09008e;
        public static final int ll_setting=0x7f090074;
        public static final int ll_taxi_type=0x7f090035;
        public static final int ll_time_wheel=0x7f090086;
        public static final int ll_to=0x7f090031;
        public static final int ll_verify=0x7f090077;
        public static final int ll_when=0x7f090029;
        public static final int map=0x7f090051;
        public static final int menu_settings=0x7f09008f;
        public static final int nav_tab=0x7f09004c;
        public static final int none=0x7f090000;
        public static final int normal=0x7f090001;
        public static final int pay=0x7f090016;
        public static final int payment_actionbar=0x7f09005c;
        public static final int payment_methods_text=0x7f09007d;
        public static final int pin_instruction=0x7f090072;
        public static final int pin_protection_actionbar=0x7f09006c;
        public static final int progressBar1=0x7f09000e;
        public static final int rates=0x7f090059;
        public static final int rdb_12hr=0x7f09008b;
        public static final int rdb_24hr=0x7f09008a;
        public static final int rdb_account=0x7f09005e;
        public static final int rdb_credit_card=0x7f09005f;
        public static final int rdb_later=0x7f09002c;
        public static final int rdb_now=0x7f09002b;
        public static final int rdb_tip_amount=0x7f090066;
        public static final int rdb_tip_percentage=0x7f090065;
        public static final int rdg_hour_format=0x7f090089;
        public static final int rdg_payment_method=0x7f09005d;
        public static final int rdg_tip_type=0x7f090064;
        public static final int rdg_when=0x7f09002a;
        public static final int realtabcontent=0x7f09006b;
        public static final int satellite=0x7f090002;
        public static final int screen=0x7f090004;
        public static final int sendMsgDriver=0x7f090056;
        public static final int settings_actionbar=0x7f090073;
        public static final int simple_fragment=0x7f09004b;
        public static final int sp_tip_percentage=0x7f090067;
        public static final int status=0x7f090010;
        public static final int terrain=0x7f090003;
        public static final int time_actionbar=0x7f090085;
        public static final int track_taxi_actionbar=0x7f09008c;
        public static final int txt_email=0x7f090082;
        public static final int txt_ip=0x7f090081;
        public static final int txt_privacy_policy=0x7f090083;
        public static final int txt_terms_of_use=0x7f090084;
        public static final int txt_to_address=0x7f090032;
        public static final int txt_total_amount=0x7f090069;
        public static final int txt_version=0x7f090080;
        public static final int wheel_ampm=0x7f09001a;
        public static final int wheel_date=0x7f090017;
        public static final int wheel_hour=0x7f090018;
        public static final int wheel_minute=0x7f090019;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_item_button=0x7f030001;
        public static final int actionbar_item_image=0x7f030002;
        public static final int activity_mbsqldb=0x7f030003;
        public static final int btn_address_book=0x7f030004;
        public static final int btn_auto_zoom=0x7f030005;
        public static final int btn_back=0x7f030006;
        public static final int btn_bookingmap_info=0x7f030007;
        public static final int btn_info=0x7f030008;
        public static final int btn_refresh=0x7f030009;
        public static final int btn_row_bot=0x7f03000a;
        public static final int btn_row_mid=0x7f03000b;
        public static final int btn_row_single=0x7f03000c;
        public static final int btn_row_top=0x7f03000d;
        public static final int btn_send_msg_driver=0x7f03000e;
        public static final int btn_track=0x7f03000f;
        public static final int custom_dialog=0x7f030010;
        public static final int layout_credit_card_list=0x7f030011;
        public static final int layout_fare_estimate=0x7f030012;
        public static final int layout_pin_edittext=0x7f030013;
        public static final int layout_track_car_num_row=0x7f030014;
        public static final int layout_track_car_num_row_with_icon=0x7f030015;
        public static final int layout_track_car_num_row_with_payment=0x7f030016;
        public static final int layout_track_row=0x7f030017;
        public static final int layout_track_row_with_icon=0x7f030018;
        public static final int layout_track_row_with_payment=0x7f030019;
        public static final int layout_wheel_am_pm=0x7f03001a;
        public static final int layout_wheel_hours=0x7f03001b;
        public static final int main=0x7f03001c;
        public static final int page_account_info=0x7f03001d;
        public static final int page_additional_info=0x7f03001e;
        public static final int page_address_edit=0x7f03001f;
        public static final int page_book_taxi=0x7f030020;
        public static final int page_credit_card=0x7f030021;
        public static final int page_credit_list=0x7f030022;
        public static final int page_main=0x7f030023;
        public static final int page_map_booking=0x7f030024;
        public static final int page_map_tracking=0x7f030025;
        public static final int page_new_booking=0x7f030026;
        public static final int page_payment=0x7f030027;
        public static final int page_payment_methods=0x7f030028;
        public static final int page_pin_protection=0x7f030029;
        public static final int page_settings=0x7f03002a;
        public static final int page_time_wheel_picker=0x7f03002b;
        public static final int page_track_booking=0x7f03002c;
        public static final int selector_account_info=0x7f03002d;
        public static final int selector_credit_card=0x7f03002e;
        public static final int selector_edit_text=0x7f03002f;
        public static final int selector_payment_button=0x7f030030;
        public static final int selector_radio_button=0x7f030031;
        public static final int selector_spinner_item=0x7f030032;
        public static final int selector_table_bg_bot=0x7f030033;
        public static final int selector_table_bg_mid=0x7f030034;
        public static final int selector_table_bg_single=0x7f030035;
        public static final int selector_table_bg_top=0x7f030036;
        public static final int selector_valid_btn_bg=0x7f030037;
        public static final int selector_valid_btn_bg_long=0x7f030038;
        public static final int selector_valid_btn_bg_medium=0x7f030039;
    }
    public static final class menu {
        public static final int activity_mbsqldb=0x7f0a0000;
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int Book_And_Save=0x7f050157;
        public static final int Book_Taxi=0x7f050154;
        public static final int GPS_location=0x7f05016c;
        public static final int GPS_setting=0x7f05016d;
        public static final int Invalid_Address=0x7f050153;
        public static final int SaveFavorite=0x7f050158;
        public static final int access_denied=0x7f0501a7;
        public static final int account_hint=0x7f050163;
        public static final int account_info=0x7f050120;
        public static final int account_inst_remove=0x7f050052;
        public static final int account_instruction=0x7f050051;
        public static final int account_invalid_account_num=0x7f050055;
        public static final int account_invalid_password=0x7f050056;
        public static final int account_not_yet_register=0x7f050057;
        public static final int account_number=0x7f05011e;
        public static final int account_password=0x7f05011f;
        public static final int account_validating=0x7f050053;
        public static final int account_verified=0x7f050054;
        public static final int action_settings=0x7f050001;
        public static final int actionbar_activity_not_found=0x7f050004;
        public static final int add_credit_card=0x7f050122;
        public static final int add_info_unchange=0x7f05009f;
        public static final int add_pin=0x7f050129;
        public static final int additional_info=0x7f05013e;
        public static final int additional_info_for_driver=0x7f05014b;
        public static final int addr_address_detail=0x7f050151;
        public static final int addr_apt_num=0x7f050180;
        public static final int addr_clear_text=0x7f05017e;
        public static final int address_cannot_find=0x7f05016a;
        public static final int address_error=0x7f05016b;
        public static final int address_invalid=0x7f05016e;
        public static final int address_list=0x7f05017a;
        public static final int address_not_serviceable_message=0x7f0501a8;
        public static final int address_searching=0x7f050169;
        public static final int address_serviceable_start=0x7f0501a9;
        public static final int address_serviceable_success=0x7f0501aa;
        public static final int address_serviceable_system_password=0x7f0501ab;
        public static final int already_registered=0x7f0501b5;
        public static final int already_saved=0x7f050113;
        public static final int am_pm_format=0x7f050165;
        public static final int app_name=0x7f050000;
        public static final int area_not_bookable=0x7f05015b;
        public static final int ask_register_cc=0x7f0500cd;
        public static final int auto_adjust_description=0x7f0501b3;
        public static final int book_by_account=0x7f050161;
        public static final int book_disallow=0x7f050159;
        public static final int book_map_GPS_service_disabled=0x7f050095;
        public static final int book_map_address_error_when_searching=0x7f050093;
        public static final int book_map_address_illegal_address=0x7f050094;
        public static final int book_map_address_valid_info=0x7f050096;
        public static final int book_map_msg_info=0x7f050098;
        public static final int book_map_no_contacts=0x7f050097;
        public static final int book_map_no_google_play_service=0x7f050092;
        public static final int book_now=0x7f05014f;
        public static final int book_taxi_Missing_DfAddress=0x7f05008b;
        public static final int book_taxi_Missing_DfandPk_Address=0x7f050089;
        public static final int book_taxi_Missing_PkAddress=0x7f05008a;
        public static final int book_taxi_confirmation=0x7f0501c1;
        public static final int book_taxi_confirmation_asap=0x7f050155;
        public static final int book_taxi_confirmation_non_asap=0x7f050156;
        public static final int book_taxi_duplicated_PkAddress=0x7f05008c;
        public static final int book_taxi_fare_estimate_disclaimer=0x7f05008f;
        public static final int book_taxi_invalid_time=0x7f050088;
        public static final int book_taxi_job_active=0x7f05008d;
        public static final int book_taxi_need_log_in_to_book=0x7f05008e;
        public static final int book_taxi_no_attribute=0x7f050091;
        public static final int book_time_later=0x7f05014e;
        public static final int book_time_now=0x7f05014d;
        public static final int booking_failed_area_not_bookable=0x7f0500ac;
        public static final int booking_failed_generic_msg=0x7f0500ad;
        public static final int booking_failed_title=0x7f05015c;
        public static final int booking_flex_time=0x7f05018f;
        public static final int booking_info=0x7f0500df;
        public static final int booking_info_cancelled=0x7f0500e6;
        public static final int booking_info_car_num=0x7f0500e4;
        public static final int booking_info_completed=0x7f0500e5;
        public static final int booking_info_now=0x7f0500e0;
        public static final int booking_info_pickup_addr=0x7f0500e2;
        public static final int booking_info_pickup_time=0x7f0500e1;
        public static final int booking_info_previous_booking=0x7f0501bf;
        public static final int booking_info_trid=0x7f0500e3;
        public static final int booking_option=0x7f050148;
        public static final int cab_unavailable=0x7f0501c3;
        public static final int call=0x7f050112;
        public static final int call_us=0x7f0501a6;
        public static final int cancel=0x7f0501ae;
        public static final int cancel_job=0x7f0500dd;
        public static final int cancel_no=0x7f0500b2;
        public static final int cancel_yes=0x7f0500b1;
        public static final int car_number=0x7f0500de;
        public static final int card_expiry=0x7f050131;
        public static final int card_expiry_hint_month=0x7f050139;
        public static final int card_expiry_hint_year=0x7f05013a;
        public static final int card_holder_name=0x7f050130;
        public static final int card_holder_name_hint=0x7f050138;
        public static final int card_number=0x7f05012f;
        public static final int card_zip_code=0x7f050132;
        public static final int cc_pin=0x7f050102;
        public static final int choose_card=0x7f0500f6;
        public static final int choose_time=0x7f050142;
        public static final int clear_text=0x7f05013f;
        public static final int common_google_play_services_enable_button=0x7f05000c;
        public static final int common_google_play_services_enable_text=0x7f05000b;
        public static final int common_google_play_services_enable_title=0x7f05000a;
        public static final int common_google_play_services_install_button=0x7f050009;
        public static final int common_google_play_services_install_text_phone=0x7f050007;
        public static final int common_google_play_services_install_text_tablet=0x7f050008;
        public static final int common_google_play_services_install_title=0x7f050006;
        public static final int common_google_play_services_unknown_issue=0x7f05000f;
        public static final int common_google_play_services_update_button=0x7f050010;
        public static final int common_google_play_services_update_text=0x7f05000e;
        public static final int common_google_play_services_update_title=0x7f05000d;
        public static final int company_name=0x7f05019c;
        public static final int company_phone=0x7f0500af;
        public static final int confirm_pin=0x7f05012e;
        public static final int contact_addr_type_home=0x7f050177;
        public static final int contact_addr_type_other=0x7f050179;
        public static final int contact_addr_type_work=0x7f050178;
        public static final int contact_list_no_address_title=0x7f050176;
        public static final int contact_list_title=0x7f050175;
        public static final int credit_card=0x7f050125;
        public static final int credit_card_ccnum_too_long=0x7f050036;
        public static final int credit_card_ccnum_too_short=0x7f050035;
        public static final int credit_card_cvv_too_long=0x7f050040;
        public static final int credit_card_cvv_too_short=0x7f05003f;
        public static final int credit_card_delete_confirmation=0x7f050034;
        public static final int credit_card_email_invalid=0x7f050042;
        public static final int credit_card_empty_cvv=0x7f050041;
        public static final int credit_card_empty_email=0x7f05003e;
        public static final int credit_card_empty_holder_name=0x7f050037;
        public static final int credit_card_empty_nickname=0x7f050043;
        public static final int credit_card_empty_zip=0x7f05003d;
        public static final int credit_card_err_duplicate=0x7f05002a;
        public static final int credit_card_err_fraud_alert=0x7f05002d;
        public static final int credit_card_err_incorrect_avs=0x7f050031;
        public static final int credit_card_err_invalid_card=0x7f05002f;
        public static final int credit_card_err_merchant_account=0x7f05002e;
        public static final int credit_card_err_no_connect_processor=0x7f05002c;
        public static final int credit_card_err_no_such_card=0x7f05002b;
        public static final int credit_card_err_not_authorized=0x7f050030;
        public static final int credit_card_err_unknown=0x7f050029;
        public static final int credit_card_expired_date=0x7f05003a;
        public static final int credit_card_info=0x7f050126;
        public static final int credit_card_instruction=0x7f050032;
        public static final int credit_card_list=0x7f050127;
        public static final int credit_card_list_info_button=0x7f050033;
        public static final int credit_card_max_num_reach=0x7f050046;
        public static final int credit_card_month_invalid=0x7f050039;
        public static final int credit_card_month_too_short=0x7f050038;
        public static final int credit_card_not_yet_chosen=0x7f050045;
        public static final int credit_card_not_yet_register=0x7f050044;
        public static final int credit_card_registration_approved=0x7f050047;
        public static final int credit_card_year_invalid=0x7f05003c;
        public static final int credit_card_year_too_short=0x7f05003b;
        public static final int custom_card_name=0x7f050133;
        public static final int custom_card_name_hint=0x7f05013b;
        public static final int cvv=0x7f050134;
        public static final int delete=0x7f0501b1;
        public static final int delete_credit_card=0x7f050124;
        public static final int directions_url=0x7f0501c9;
        public static final int drop_down_arrow=0x7f050162;
        public static final int dropoff_mandatory=0x7f050197;
        public static final int duplicate_check_buffer_time=0x7f050196;
        public static final int edit_address=0x7f05017f;
        public static final int edit_credit_card=0x7f050123;
        public static final int edit_pin=0x7f05012a;
        public static final int email=0x7f0501c7;
        public static final int email_for_card=0x7f050135;
        public static final int email_for_card_hint=0x7f05013c;
        public static final int enable_log=0x7f05019a;
        public static final int enter_address=0x7f050147;
        public static final int enum_job_action_cancel=0x7f0500eb;
        public static final int enum_job_action_msg_driver=0x7f0500ee;
        public static final int enum_job_action_new=0x7f0500ea;
        public static final int enum_job_action_ok=0x7f0500ef;
        public static final int enum_job_action_pay=0x7f0500ed;
        public static final int enum_job_action_remove_record=0x7f0500e9;
        public static final int enum_job_action_track=0x7f0500ec;
        public static final int enum_job_status_accepted=0x7f0500c6;
        public static final int enum_job_status_arrived=0x7f0500c7;
        public static final int enum_job_status_booked=0x7f0500c5;
        public static final int enum_job_status_canceled=0x7f0501be;
        public static final int enum_job_status_cancelled=0x7f0500c9;
        public static final int enum_job_status_completed=0x7f0500ca;
        public static final int enum_job_status_in_service=0x7f0500c8;
        public static final int err=0x7f0500c4;
        public static final int err_account_register_invalid_account_password=0x7f0500ab;
        public static final int err_error_response=0x7f0500c2;
        public static final int err_msg_account_validation_expired=0x7f0500a9;
        public static final int err_msg_account_validation_not_active=0x7f0500aa;
        public static final int err_msg_book_req_account_err=0x7f0500a6;
        public static final int err_msg_book_req_area_not_bookable=0x7f0500a8;
        public static final int err_msg_book_req_invalid_account=0x7f0500a7;
        public static final int err_msg_duplicated_card=0x7f0500a2;
        public static final int err_msg_error_response=0x7f0501b4;
        public static final int err_msg_get_param=0x7f0500a3;
        public static final int err_msg_no_internet=0x7f0500a5;
        public static final int err_msg_no_response=0x7f0500a4;
        public static final int err_msg_reg_device=0x7f0500a1;
        public static final int err_msg_send_msg_driver_blank=0x7f0500a0;
        public static final int err_no_internet=0x7f050185;
        public static final int err_no_response_error=0x7f0500c3;
        public static final int error_config=0x7f0501bd;
        public static final int eula=0x7f050013;
        public static final int fare_amount=0x7f0500f8;
        public static final int fare_amount_hint=0x7f0500fd;
        public static final int fare_estimate=0x7f05015f;
        public static final int favorite_route_msg=0x7f05015e;
        public static final int favorite_route_title=0x7f05015d;
        public static final int favourite_routes=0x7f0500d8;
        public static final int from=0x7f050144;
        public static final int gcm=0x7f0500b0;
        public static final int gcm_deleted=0x7f050018;
        public static final int gcm_error=0x7f050016;
        public static final int gcm_late_trip_format=0x7f050019;
        public static final int gcm_message=0x7f0501b7;
        public static final int gcm_recoverable_error=0x7f050017;
        public static final int gcm_registered=0x7f0501b6;
        public static final int gcm_short_content_text=0x7f050014;
        public static final int gcm_unregistered=0x7f050015;
        public static final int geocoding_url=0x7f0501c8;
        public static final int get_param_time=0x7f050192;
        public static final int google_terms_of_use=0x7f050115;
        public static final int google_terms_of_use_url=0x7f050116;
        public static final int hello=0x7f050003;
        public static final int hello_world=0x7f050002;
        public static final int hours_format=0x7f050164;
        public static final int info_phone=0x7f05019e;
        public static final int information=0x7f05010e;
        public static final int install_play_service=0x7f05017c;
        public static final int invalid_input=0x7f050111;
        public static final int invalid_time=0x7f050152;
        public static final int late_trip=0x7f0500d3;
        public static final int late_trip_msg=0x7f0500ae;
        public static final int late_trip_no_wait=0x7f0500d5;
        public static final int late_trip_wait=0x7f0500d4;
        public static final int loadingBookTitle=0x7f05001d;
        public static final int loadingEditingCard=0x7f050020;
        public static final int loadingKeyEx=0x7f05001e;
        public static final int loadingMsg=0x7f05001a;
        public static final int loadingPayment=0x7f050021;
        public static final int loadingQueryTitle=0x7f05001c;
        public static final int loadingRegisterCard=0x7f05001f;
        public static final int loadingTitle=0x7f05001b;
        public static final int loading_address_msg=0x7f050172;
        public static final int loading_contact_msg=0x7f050173;
        public static final int loading_contact_title=0x7f050174;
        public static final int lock_screen_text=0x7f0501a5;
        public static final int login_time=0x7f050191;
        public static final int logo_description=0x7f0500d9;
        public static final int max_passenger_num=0x7f050189;
        public static final int max_reach_title=0x7f050121;
        public static final int max_track_booking_item=0x7f05018a;
        public static final int menu_settings=0x7f050005;
        public static final int min_fare=0x7f0501c6;
        public static final int multi_book_allowed=0x7f050198;
        public static final int must_register_account=0x7f0500d0;
        public static final int must_register_cc=0x7f0500ce;
        public static final int must_register_payment=0x7f0500cf;
        public static final int name=0x7f05011a;
        public static final int name_space=0x7f050186;
        public static final int need_to_verify_before_book=0x7f0501ad;
        public static final int negative_button=0x7f0500b5;
        public static final int new_booking=0x7f0500d6;
        public static final int new_booking_err_database=0x7f050086;
        public static final int new_booking_info=0x7f050087;
        public static final int new_pin=0x7f05012c;
        public static final int no_account=0x7f0500f7;
        public static final int no_attribute=0x7f0501c2;
        public static final int no_credit_card_setup=0x7f05013d;
        public static final int no_favourite=0x7f0500d7;
        public static final int no_google_play_service=0x7f05017d;
        public static final int none=0x7f05014c;
        public static final int not_change=0x7f050140;
        public static final int not_in_recall_cancel_time=0x7f050195;
        public static final int not_log_in=0x7f05015a;
        public static final int now=0x7f0501c0;
        public static final int num_of_passenger=0x7f050149;
        public static final int ok=0x7f0500b3;
        public static final int old_pin=0x7f05012b;
        public static final int open_booking=0x7f0500dc;
        public static final int pay=0x7f050100;
        public static final int pay_confirm=0x7f050101;
        public static final int payment=0x7f0500f4;
        public static final int payment_acc_err_duplicate=0x7f05006b;
        public static final int payment_acc_err_inactive=0x7f05006a;
        public static final int payment_acc_err_incorrect_type=0x7f05006d;
        public static final int payment_acc_err_invalid_acc_num=0x7f050069;
        public static final int payment_acc_err_invalid_amount=0x7f050067;
        public static final int payment_acc_err_invalid_state=0x7f050072;
        public static final int payment_acc_err_invalid_tip=0x7f050068;
        public static final int payment_acc_err_invalid_trip_id=0x7f050066;
        public static final int payment_acc_err_max_trip_reach=0x7f05006f;
        public static final int payment_acc_err_no_funds=0x7f050071;
        public static final int payment_acc_err_not_authorized=0x7f05006c;
        public static final int payment_acc_err_over_limit=0x7f050070;
        public static final int payment_acc_err_server_config=0x7f050065;
        public static final int payment_acc_err_suspended=0x7f05006e;
        public static final int payment_account_approve_line_2_acc_num=0x7f05010a;
        public static final int payment_account_set_up=0x7f0500f2;
        public static final int payment_approve=0x7f050103;
        public static final int payment_approve_line_1_1=0x7f050105;
        public static final int payment_approve_line_1_2=0x7f050106;
        public static final int payment_cannot_pay_zero=0x7f05005a;
        public static final int payment_cc_approve_email_sent=0x7f050109;
        public static final int payment_cc_approve_line_2_card_num=0x7f050107;
        public static final int payment_cc_approve_line_3_auth_code=0x7f050108;
        public static final int payment_cc_enter_pin=0x7f050058;
        public static final int payment_cc_err_card_invalid=0x7f050062;
        public static final int payment_cc_err_connection_tout=0x7f05005f;
        public static final int payment_cc_err_duplicate=0x7f05005c;
        public static final int payment_cc_err_duplicate_from_pf=0x7f05005d;
        public static final int payment_cc_err_fraud_alert=0x7f050060;
        public static final int payment_cc_err_generic_unknown=0x7f05005b;
        public static final int payment_cc_err_limit=0x7f050064;
        public static final int payment_cc_err_no_such_card=0x7f05005e;
        public static final int payment_cc_err_server_config=0x7f050061;
        public static final int payment_cc_err_unauthorized=0x7f050063;
        public static final int payment_cc_registration=0x7f0500f3;
        public static final int payment_confirm_pay=0x7f050059;
        public static final int payment_methods=0x7f050118;
        public static final int payment_not_approve=0x7f050104;
        public static final int payment_not_setup=0x7f0500f1;
        public static final int payment_type=0x7f0500f5;
        public static final int personal_info=0x7f05010c;
        public static final int phone=0x7f050119;
        public static final int phone_number=0x7f0501c5;
        public static final int pick_up_time=0x7f050166;
        public static final int pickup_address_title=0x7f05017b;
        public static final int pickup_loc=0x7f050182;
        public static final int pin_instruction=0x7f050048;
        public static final int pin_invalid=0x7f05012d;
        public static final int pin_no_credit_card_yet=0x7f050050;
        public static final int pin_not_correct=0x7f05004e;
        public static final int pin_not_save=0x7f05004d;
        public static final int pin_not_support_empty=0x7f05004c;
        public static final int pin_not_the_same=0x7f05004b;
        public static final int pin_protection=0x7f050128;
        public static final int pin_remove_instruction=0x7f05004a;
        public static final int pin_reset_instruction=0x7f050049;
        public static final int pin_too_short=0x7f05004f;
        public static final int positive_button=0x7f0500b4;
        public static final int powered_by_DDS=0x7f050114;
        public static final int previous_booking=0x7f0500db;
        public static final int privacy_policy=0x7f050117;
        public static final int privacy_policy_content=0x7f050012;
        public static final int protocol=0x7f05018e;
        public static final int rates=0x7f050011;
        public static final int re_register_GCM_time=0x7f050193;
        public static final int reg_device_start=0x7f0500cb;
        public static final int reg_device_success=0x7f0500cc;
        public static final int register=0x7f0501a0;
        public static final int register_account=0x7f0500d2;
        public static final int register_credit_card=0x7f0500d1;
        public static final int register_success=0x7f050136;
        public static final int register_unsuccess=0x7f050137;
        public static final int remove=0x7f0501b0;
        public static final int req_remark=0x7f050160;
        public static final int request_again=0x7f05011d;
        public static final int same_loc_book_allowed=0x7f050199;
        public static final int save=0x7f0500b6;
        public static final int save_datetime=0x7f050168;
        public static final int save_success=0x7f050110;
        public static final int save_unsuccess=0x7f05010f;
        public static final int send=0x7f0500e8;
        public static final int send_msg_prefix=0x7f0500f0;
        public static final int sender_id=0x7f0501ac;
        public static final int server_register_error=0x7f0501bb;
        public static final int server_registered=0x7f0501b9;
        public static final int server_registering=0x7f0501b8;
        public static final int server_unregister_error=0x7f0501bc;
        public static final int server_unregistered=0x7f0501ba;
        public static final int setting_already_saved=0x7f050085;
        public static final int setting_inst_not_setup_acc=0x7f050077;
        public static final int setting_inst_not_setup_cc=0x7f050076;
        public static final int setting_instruction=0x7f050073;
        public static final int setting_instruction_verify=0x7f050075;
        public static final int setting_invalid_name=0x7f05007d;
        public static final int setting_invalid_phone=0x7f050078;
        public static final int setting_name_max_length=0x7f05018d;
        public static final int setting_no_email_client=0x7f050083;
        public static final int setting_not_save=0x7f050084;
        public static final int setting_numeric_only_phone=0x7f05007c;
        public static final int setting_phone_digits=0x7f05007b;
        public static final int setting_phone_max_length=0x7f05018b;
        public static final int setting_phone_min_length=0x7f05018c;
        public static final int setting_phone_too_long=0x7f05007a;
        public static final int setting_phone_too_short=0x7f050079;
        public static final int setting_usr_name_characters=0x7f050080;
        public static final int setting_usr_name_empty=0x7f05007e;
        public static final int setting_usr_name_invalid_chracter=0x7f050081;
        public static final int setting_usr_name_too_long=0x7f05007f;
        public static final int setting_usr_sms_empty=0x7f050082;
        public static final int setting_verify_instruction=0x7f050074;
        public static final int settings=0x7f05010b;
        public static final int setup=0x7f05010d;
        public static final int sms_verify=0x7f05011b;
        public static final int standard=0x7f05014a;
        public static final int store_const_account_num=0x7f0500b9;
        public static final int store_const_first_time_login=0x7f0500bd;
        public static final int store_const_first_time_map=0x7f0500bc;
        public static final int store_const_is_am_pm=0x7f0500c0;
        public static final int store_const_last_check_param=0x7f0500bf;
        public static final int store_const_last_credit_card=0x7f0500c1;
        public static final int store_const_last_login=0x7f0500be;
        public static final int store_const_password=0x7f0500ba;
        public static final int store_const_phone_num=0x7f0500b8;
        public static final int store_const_pin=0x7f0500bb;
        public static final int store_const_user_name=0x7f0500b7;
        public static final int system_id=0x7f050187;
        public static final int taxi_company_id=0x7f050188;
        public static final int taxi_loc=0x7f050181;
        public static final int taxi_type=0x7f050150;
        public static final int textView_booking_status=0x7f050184;
        public static final int textView_car_num=0x7f050183;
        public static final int time_range_check_zombie_booking=0x7f050190;
        public static final int tip_amount=0x7f0500f9;
        public static final int tip_type_amount=0x7f0500fb;
        public static final int tip_type_percentage=0x7f0500fc;
        public static final int title_drop_off=0x7f050170;
        public static final int title_info=0x7f050171;
        public static final int title_pick_up=0x7f05016f;
        public static final int title_send_driver_msg=0x7f0500e7;
        public static final int to=0x7f050145;
        public static final int to_mandatory=0x7f050146;
        public static final int today=0x7f050167;
        public static final int total_amount=0x7f0500fa;
        public static final int track_booking=0x7f0500da;
        public static final int track_cancel_success=0x7f050025;
        public static final int track_cancel_unsuccess=0x7f050026;
        public static final int track_confirm_cancel=0x7f050027;
        public static final int track_instruction=0x7f050023;
        public static final int track_map_auto_adjust_desc=0x7f05009d;
        public static final int track_map_cab_no_loc=0x7f050099;
        public static final int track_map_job_cancelled=0x7f05009b;
        public static final int track_map_job_completed=0x7f05009a;
        public static final int track_map_send_msg_driver_desc=0x7f05009e;
        public static final int track_map_updating=0x7f05009c;
        public static final int track_msg_to_driver=0x7f050024;
        public static final int track_payment_method_registration=0x7f050028;
        public static final int track_send_msg_success=0x7f050022;
        public static final int tracking_map_update_time=0x7f050194;
        public static final int type_account=0x7f0500ff;
        public static final int type_credit_card=0x7f0500fe;
        public static final int updates=0x7f0501b2;
        public static final int url=0x7f05019f;
        public static final int user_english_name=0x7f05019b;
        public static final int user_name=0x7f0501c4;
        public static final int verify=0x7f05011c;
        public static final int verify_dialog_text=0x7f0501a4;
        public static final int verify_failed=0x7f0501a3;
        public static final int verify_success=0x7f0501a1;
        public static final int verify_success_confirm=0x7f0501a2;
        public static final int website=0x7f05019d;
        public static final int wheel_time_past_time_invalid=0x7f050090;
        public static final int when=0x7f050141;
        public static final int where=0x7f050143;
        public static final int your_taxi_fare=0x7f0501af;
    }
    public static final class style {
        public static final int ActionBar=0x7f070002;
        public static final int ActionBarHomeItem=0x7f070005;
        public static final int ActionBarHomeLogo=0x7f070006;
        public static final int ActionBarItem=0x7f070003;
        public static final int ActionBarItemButton=0x7f070004;
        public static final int ActionBarProgressBar=0x7f070007;
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int BackGround=0x7f07000a;
        public static final int ChangeableTextColor=0x7f070009;
        public static final int EditTextStyle=0x7f07001c;
        public static final int InfoButton=0x7f07001a;
        public static final int LLayoutBackGround=0x7f070015;
        public static final int LLayoutBackGround_MB_TableBottom=0x7f070026;
        public static final int LLayoutBackGround_MB_TableMid=0x7f070025;
        public static final int LLayoutBackGround_MB_TableSingle=0x7f070027;
        public static final int LLayoutBackGround_MB_TableTop=0x7f070024;
        public static final int LLayoutBackGround_pay_bg=0x7f070028;
        public static final int Logo=0x7f07001b;
        public static final int Logo_MobileBookerV2=0x7f07001d;
        public static final int MB_TimeButton=0x7f07001e;
        public static final int NoTextButton=0x7f070014;
        public static final int NoTextButton_Bot_MB=0x7f070022;
        public static final int NoTextButton_Mid_MB=0x7f070021;
        public static final int NoTextButton_Single_MB=0x7f07001f;
        public static final int NoTextButton_Top_MB=0x7f070020;
        public static final int NormalButton=0x7f070017;
        public static final int NormalButton_PaymentMethod=0x7f070019;
        public static final int NormalButton_SelectTime=0x7f070018;
        public static final int NormalTextColor=0x7f070008;
        public static final int RadioButton=0x7f070016;
        public static final int ScrollLinearLayout=0x7f07000b;
        public static final int TabBackGround=0x7f07000d;
        public static final int TabButton=0x7f07000c;
        public static final int TextView=0x7f07000e;
        public static final int TextView_Info=0x7f070011;
        public static final int TextView_Info_Clickable=0x7f070012;
        public static final int TextView_Table=0x7f07000f;
        public static final int TextView_Title=0x7f070010;
        public static final int Theme=0x7f070029;
        public static final int Theme_MobileBookerV2=0x7f07002a;
        public static final int TransparentLayoutButton=0x7f070013;
        public static final int TransparentLayoutButton_MobileBookerV2=0x7f070023;
    }
    public static final class styleable {
        public static final int[] ActionBar={
            0x7f010000
        };
        public static final int[] MapAttrs={
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraBearing=1;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLat=2;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLng=3;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTilt=4;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraZoom=5;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_mapType=0;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiCompass=6;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiRotateGestures=7;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiScrollGestures=8;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiTiltGestures=9;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomControls=10;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomGestures=11;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_useViewLifecycle=12;
        /** <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_zOrderOnTop=13;
        public static final int ActionBar_title=0;
    }
}
