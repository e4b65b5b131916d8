/*
 * Holds the app's shared constants, grouped into nested interfaces by what they describe: the
 * client kind, internal message ids, network results, the server protocol codes, saved-setting
 * keys, broadcast and extra key strings, activity request codes, default image ids, database table
 * and column names and their values, content URIs, sort defaults and observable data kinds.
 * Nothing here runs logic or holds state that changes. The only values computed when the class
 * loads are the parsed URIs. Every other field is a literal, a concatenation of literals, or
 * another constant from this file.
 */
package com.lanbevex.lanbevex.sys;

import android.net.Uri;

/**
 * Members of an interface are implicitly public, static and final, and nested interfaces are
 * implicitly static, so callers read these as E.Group.NAME. Primitive and String fields set from
 * constant expressions are compile-time constants, and Java copies their values into each class
 * that reads them. After changing one, rebuild every class that uses it, or old copies stay in
 * effect. The Uri fields are ordinary static fields and are read at run time.
 */
public interface E {

    /**
     * Bytes 0 and 1, the same numbers as PS_CLIENT_ANDROID and PS_CLIENT_IOS, so a value from
     * either set compares equal to the matching one in the other.
     */
    interface ClientType {
        byte CLIENT_TYPE_ANDROID = 0;
        byte CLIENT_TYPE_IOS = 1;
    }

    /**
     * Ints from 3 through 16 with no repeats, so a switch over them has no duplicate labels.
     * Request and response ids sit next to each other: SEND 6/7, SET_SERVER_ADDRESS 9/10,
     * REGISTER_CLIENT 11/12 and UNREGISTER_CLIENT 13/14. A new id must avoid every value already
     * listed.
     */
    interface MessageIDBase{
        int MESSAGE_ID_NET_CONNECT = 3;
        int MESSAGE_ID_NET_CLOSE = 4;
        int MESSAGE_ID_NET_RECEIVE = 5;
        int MESSAGE_ID_NET_SEND_REQ = 6;
        int MESSAGE_ID_NET_SEND_RSP = 7;
        int MESSAGE_ID_EXIT = 8;
        int MESSAGE_ID_SET_SERVER_ADDRESS_REQ = 9;
        int MESSAGE_ID_SET_SERVER_ADDRESS_RSP = 10;
        int MESSAGE_ID_REGISTER_CLIENT_REQ = 11;
        int MESSAGE_ID_REGISTER_CLIENT_RSP = 12;
        int MESSAGE_ID_UNREGISTER_CLIENT_REQ = 13;
        int MESSAGE_ID_UNREGISTER_CLIENT_RSP = 14;
        int MESSAGE_ID_DATA_UPDATE = 15;                    //数据更新通知
        int MESSAGE_ID_PAGE_UPDATE_FAIL = 16;               //内容更新失败通知
    }

    /**
     * Declaration order fixes each constant's ordinal() and the order values() returns, with
     * ERROR_NONE at 0 and ERROR_ADDRESS at 7. Inserting or reordering entries shifts those numbers
     * for any code that stores or compares ordinals, so append new results at the end.
     */
    enum NET_RESULT{
        ERROR_NONE,
        ERROR_CONNECT,
        ERROR_SEND,
        ERROR_RECEIVE,
        ERROR_CLOSE,
        ERROR_UNCONNECTED,
        ERROR_TIMEOUT,
        ERROR_ADDRESS,
    }

    /**
     * Holds the codes used with the server: result codes, field values, request and response
     * action ids, and list counts. The types are mixed (byte, short and int). An int constant here
     * can still be assigned to a byte variable without a cast, because Java allows that for a
     * constant expression whose value fits in the byte range.
     */
    interface PS{
        // PS-root
        byte PS_ERROR_ID_SUCCESS =                          0;
        /**
         * Success is 0, and every other result code in this group is negative, so a sign check
         * splits success from the rest. The values do not run in an unbroken sequence: -18 is
         * followed by -20, and then by -23. Compare against the named constants rather than a
         * computed range.
         */
        byte PS_ERROR_ID_MUST_UPDATE =                      -1;
        byte PS_ERROR_ID_NEED_UPDATE =                      -2;
        byte PS_ERROR_ID_NOT_FIND =                         -3;
        byte PS_ERROR_ID_SERVER_ERROR =                     -4;
        byte PS_ERROR_ID_NICK_EXIST =                       -5;
        byte PS_ERROR_ID_NICK_LENGTH =                      -6;
        byte PS_ERROR_ID_PASSWORD_LENGTH =                  -7;
        byte PS_ERROR_ID_PASSWORD_ERROR =                   -8;
        byte PS_ERROR_ID_TOKEN_ERROR =                      -9;
        byte PS_ERROR_ID_FORMAT_ERROR =                     -10;
        byte PS_ERROR_ID_UNSUPPORT_ERROR =                  -11;
        byte PS_ERROR_ID_NO_PERMISSION =                    -12;
        byte PS_ERROR_ID_AUTH_ERROR =                       -13;
        byte PS_ERROR_ID_ACCOUNT_EXIST =                    -14;
        byte PS_ERROR_ID_ACCOUNT_FORMAT_ERROR =             -15;
        byte PS_ERROR_ID_TOKEN_OVERTIME =                   -16;
        byte PS_ERROR_ID_UNSIGNUP =                         -17;
        byte PS_ERROR_ID_CHANGE_PASSWORD_TOKEN_ERROR =      -18;
        /**
         * This code is negative like the failures, so a caller that treats it differently from
         * them must test for it before any sign check.
         */
        byte PS_ERROR_ID_NEXT_PACKAGE =                     -20;
        byte PS_ERROR_ID_OLD_PASSWORD_ERROR =               -23;
        //PS-CUST
        byte PS_CLIENT_ANDROID =                            0;
        /**
         * PS_CLIENT_ANDROID (0) and this value (1) match E.ClientType number for number.
         */
        byte PS_CLIENT_IOS =                                1;

        /**
         * ANONYMOUS, CONTINUE and FAVORITE all use 0 for NO and 1 for YES. PRIVACY below uses 0
         * for PRIVATE and 1 for PUBLIC. Any other number matches none of the named values.
         */
        int PS_ANONYMOUS_NO =                               0;
        int PS_ANONYMOUS_YES =                              1;

        /**
         * Bytes 0 through 2 with no gap. Relation codes below run 0 through 3.
         */
        byte PS_AUTH_TYPE_ANYONE =                          0;
        byte PS_AUTH_TYPE_APPLY =                           1;
        byte PS_AUTH_TYPE_NONE =                            2;

        byte PS_COLLECTION_RELATION_OWNER =                 0;
        byte PS_COLLECTION_RELATION_MENBER =                1;
        byte PS_COLLECTION_RELATION_FOLLOWER =              2;
        byte PS_COLLECTION_RELATION_OTHER =                 3;

        int PS_CONTENT_TYPE_PAGE =                          0;
        int PS_CONTENT_TYPE_COLLECTION =                    1;

        int PS_CONTINUE_NO =                                0;
        int PS_CONTINUE_YES =                               1;

        int PS_DELETE_LETTER_TYPE_LETTER =                  1;
        int PS_DELETE_LETTER_TYPE_USER =                    2;
        
        /**
         * Direction starts at 1, so 0 is not a named direction. Zero-initialised fields must be
         * set explicitly before use.
         */
        int PS_DIRECTION_LASTEST =                          1;
        int PS_DIRECTION_OLD =                              2;

        int PS_FAVORITE_NO =                                0;
        int PS_FAVORITE_YES =                               1;

        int PS_FEEDBACK_TYPE_USER =                         0;
        /**
         * The crash kind is 1000, set well apart from the user kind at 0.
         */
        int PS_FEEDBACK_TYPE_CRASH =                        1000;
        
        /**
         * File kinds are grouped by hex range: images 0x00 to 0x04, audio 0x10, video 0x20 to
         * 0x22, documents 0x31 to 0x34 and text 0x51. They are bytes, so a new hex value above
         * 0x7F would not fit and needs a cast, which gives a negative number.
         */
        byte PS_FILE_TYPE_JPG =                             0x00;
        byte PS_FILE_TYPE_PNG =                             0x01;
        byte PS_FILE_TYPE_GIF =                             0x02;
        byte PS_FILE_TYPE_BMP =                             0x03;
        byte PS_FILE_TYPE_WBMP =                            0x04;
        byte PS_FILE_TYPE_MP3 =                             0x10;
        byte PS_FILE_TYPE_MP4 =                             0x20;
        byte PS_FILE_TYPE_3GP =                             0x21;
        byte PS_FILE_TYPE_AVI =                             0x22;
        byte PS_FILE_TYPE_DOC =                             0x31;
        byte PS_FILE_TYPE_DOCX =                            0x32;
        byte PS_FILE_TYPE_PDF =                             0x33;
        byte PS_FILE_TYPE_TXT =                             0x34;
        byte PS_FILE_TYPE_TEXT =                            0x51;
        /**
         * At -1 this value lies outside every range above, so it cannot be mistaken for a real
         * file kind.
         */
        byte PS_FILE_TYPE_NONE =                            -1;

        /**
         * Use kinds run 0 through 2.
         */
        byte PS_FILE_USE_TYPE_PORTRAIT =                    0;
        byte PS_FILE_USE_TYPE_PAGE_IMAGE =                  1;
        byte PS_FILE_USE_TYPE_COVER =                       2;

        /**
         * Friend actions run 1 through 4 in the same order as the PS_LETTER_TYPE_FRIEND_* values.
         * For example, ADD is 1 and FRIEND_APPLY is 0x01, so the numbers compare equal across the
         * two groups.
         */
        int PS_FRIEND_ACTION_ADD =                          1;
        int PS_FRIEND_ACTION_AGREE =                        2;
        int PS_FRIEND_ACTION_REFUSE =                       3;
        int PS_FRIEND_ACTION_DELETE =                       4;

        /**
         * ADD is 0 and DELETE is 1. NONE is -1, outside both.
         */
        byte PS_OPERATION_ADD =                             0;
        byte PS_OPERATION_DELETE =                          1;
        byte PS_OPERATION_NONE =                            -1;

        /**
         * Order kinds start at 1, as directions do.
         */
        int PS_ORDER_TYPE_UPDATE_TIME =                     1;
        int PS_ORDER_TYPE_EVENT_TIME =                      2;

        int PS_PRIVACY_PRIVATE =                            0;
        int PS_PRIVACY_PUBLIC =                             1;

        int PS_STROLL_TYPE_PAGE =                           0;
        int PS_STROLL_TYPE_COLLECTION =                     1;

        /**
         * Relation numbers are not ordered by meaning and skip values (0, 1, -3, -1, -6). Test
         * each one with equality, never with a less-than or greater-than range.
         */
        byte PS_USER_RELATION_FRIEND =                      0;
        byte PS_USER_RELATION_APPLY =                       1;
        byte PS_USER_RELATION_OWNER =                       -3;
        byte PS_USER_RELATION_NOT_USER =                    -1;
        byte PS_USER_RELATION_STRANGER =                    -6;

        /**
         * These two list kinds are 1 and 2, the same numbers as PS_LETTER_TYPE_FRIEND_APPLY and
         * PS_LETTER_TYPE_FRIEND_AGREE. An equality test alone cannot tell the groups apart; the
         * field the value came from decides which meaning applies.
         */
        int PS_LETTER_TYPE_SYSTEM_MESSAGE_LIST =            1;
        int PS_LETTER_TYPE_LETTER_USER_LIST =               2;
        int PS_LETTER_TYPE_FRIEND_APPLY =                   0x01;
        int PS_LETTER_TYPE_FRIEND_AGREE =                   0x02;
        int PS_LETTER_TYPE_FRIEND_REFUSE =                  0x03;
        int PS_LETTER_TYPE_FRIEND_DELETE =                  0x04;
        /**
         * Declared out of numeric order. Sorted, the letter kinds are APPLY 1, AGREE 2, REFUSE 3,
         * FRIEND_DELETE 4, LETTER 5, RECOMMEND 6, CHOSEN 7 and DELETE 8. Check that a new kind
         * does not reuse one of these numbers.
         */
        int PS_LETTER_TYPE_DELETE =                         0x08;
        int PS_LETTER_TYPE_RECOMMEND =                      0x06;
        int PS_LETTER_TYPE_CHOSEN =                         0x07;
        int PS_LETTER_TYPE_LETTER =                         0x05;
        /**
         * This value is not among the single letter kinds 1 through 8, so a switch can list it
         * alongside them without a clash.
         */
        int PS_LETTER_TYPE_ALL =                            0x0803;

        /**
         * Read states are 0 for unread and 1 for read. ALL is -1, which cannot equal a single
         * state.
         */
        int PS_LETTER_READ_STATE_UNREAD =                   0;
        int PS_LETTER_READ_STATE_READ =                     1;
        int PS_LETTER_READ_STATE_ALL =                      -1;

        int PS_MESSAGE_TYPE_MESSAGE =                       1;

        /**
         * Nine weather codes run 0 through 8, with NONE at 0. A stored number outside 0 to 8
         * matches no constant.
         */
        int PS_WEATHER_NONE =                               0;
        int PS_WEATHER_1 =                                  1;
        int PS_WEATHER_2 =                                  2;
        int PS_WEATHER_3 =                                  3;
        int PS_WEATHER_4 =                                  4;
        int PS_WEATHER_5 =                                  5;
        int PS_WEATHER_6 =                                  6;
        int PS_WEATHER_7 =                                  7;
        int PS_WEATHER_8 =                                  8;

        //AID
        short PS_AID_GET_NAVINFO_REQ =                      11;
        /**
         * Action ids are shorts. Each response id is its request id plus 1 (for example, LOGIN
         * 41/42 and SEARCH 341/342), which holds for every pair in this group. The largest id,
         * 382, fits easily within the short range.
         */
        short PS_AID_GET_NAVINFO_RSP =                      12;
        short PS_AID_CHECK_VERSION_REQ =                    21;
        short PS_AID_CHECK_VERSION_RSP =                    22;
        short PS_AID_SIGN_UP_REQ =                          31;
        short PS_AID_SIGN_UP_RSP =                          32;
        /**
         * Sub-steps of one action share its tens group with odd request numbers: sign-up is 31/32
         * with check-auth at 33/34, and get-password is 61/62 with 63/64 and 65/66.
         */
        short PS_AID_SIGN_UP_CHECK_AUTH_REQ =               33;
        short PS_AID_SIGN_UP_CHECK_AUTH_RSP =               34;
        short PS_AID_LOGIN_REQ =                            41;
        short PS_AID_LOGIN_RSP =                            42;
        short PS_AID_LOGOUT_REQ =                           51;
        short PS_AID_LOGOUT_RSP =                           52;
        short PS_AID_GET_PASSWORD_REQ =                     61;
        short PS_AID_GET_PASSWORD_RSP =                     62;
        short PS_AID_GET_PASSWORD_CHECK_AUTH_REQ =          63;
        short PS_AID_GET_PASSWORD_CHECK_AUTH_RSP =          64;
        short PS_AID_GET_PASSWORD_RESET_PASSWORD_REQ =      65;
        short PS_AID_GET_PASSWORD_RESET_PASSWORD_RSP =      66;
        short PS_AID_GET_USER_INFO_REQ =                    71;
        short PS_AID_GET_USER_INFO_RSP =                    72;
        short PS_AID_SET_USER_INFO_REQ =                    81;
        short PS_AID_SET_USER_INFO_RSP =                    82;
        short PS_AID_UPDATE_FILE_REQ =                      91;
        short PS_AID_UPDATE_FILE_RSP =                      92;
        short PS_AID_GET_COLLECTION_LIST_REQ =              101;
        short PS_AID_GET_COLLECTION_LIST_RSP =              102;
        short PS_AID_UPDATE_PAGE_REQ =                      111;
        short PS_AID_UPDATE_PAGE_RSP =                      112;
        short PS_AID_UPDATE_COLLECTION_REQ =                121;
        short PS_AID_UPDATE_COLLECTION_RSP =                122;
        short PS_AID_GET_PAGE_CONTENT_REQ =                 141;
        short PS_AID_GET_PAGE_CONTENT_RSP =                 142;
        /**
         * Declaration order does not follow numeric order (131 is declared after 141, 161 after
         * 171, 181 after 191 and 201 after 221). When adding an id, check the values, not the
         * position, to avoid a clash.
         */
        short PS_AID_GET_PAGE_LIST_REQ =                    131;
        short PS_AID_GET_PAGE_LIST_RSP =                    132;
        short PS_AID_UPDATE_COLLECTION_PAGE_LIST_REQ =      151;
        short PS_AID_UPDATE_COLLECTION_PAGE_LIST_RSP =      152;
        short PS_AID_PB_MATCH_REQ =                         171;
        short PS_AID_PB_MATCH_RSP =                         172;
        short PS_AID_FIND_FRIENDS_REQ =                     161;
        short PS_AID_FIND_FRIENDS_RSP =                     162;
        short PS_AID_GET_FRIEND_LIST_REQ =                  191;
        short PS_AID_GET_FRIEND_LIST_RSP =                  192;
        short PS_AID_FRIEND_ACTION_REQ =                    181;
        short PS_AID_FRIEND_ACTION_RSP =                    182;
        short PS_AID_GET_LETTER_USER_LIST_REQ =             211;
        short PS_AID_GET_LETTER_USER_LIST_RSP =             212;
        short PS_AID_GET_LETTER_REQ =                       221;
        short PS_AID_GET_LETTER_RSP =                       222;
        short PS_AID_LETTER_REQ =                           201;
        short PS_AID_LETTER_RSP =                           202;
        short PS_AID_GET_STROLL_LIST_REQ =                  231;
        short PS_AID_GET_STROLL_LIST_RSP =                  232;
        short PS_AID_GET_STROLL_SUB_LIST_REQ =              241;
        short PS_AID_GET_STROLL_SUB_LIST_RSP =              242;
        short PS_AID_GET_STROLL_PAGE_REQ =                  251;
        short PS_AID_GET_STROLL_PAGE_RSP =                  252;
        short PS_AID_FEEDBACK_REQ =                         261;
        short PS_AID_FEEDBACK_RSP =                         262;
        short PS_AID_CHANGE_PASSWORD_REQ =                  271;
        short PS_AID_CHANGE_PASSWORD_RSP =                  272;
        short PS_AID_COMMENT_REQ =                          281;
        short PS_AID_COMMENT_RSP =                          282;
        short PS_AID_FAVORITE_REQ =                         291;
        short PS_AID_FAVORITE_RSP =                         292;
        short PS_AID_RECOMMEND_REQ =                        301;
        short PS_AID_RECOMMEND_RSP =                        302;
        short PS_AID_GET_COMMENT_LIST_REQ =                 321;
        short PS_AID_GET_COMMENT_LIST_RSP =                 322;
        short PS_AID_DELETE_COMMENT_REQ =                   331;
        short PS_AID_DELETE_COMMENT_RSP =                   332;
        short PS_AID_SEARCH_REQ =                           341;
        short PS_AID_SEARCH_RSP =                           342;
        short PS_AID_DELETE_LETTER_REQ =                    351;
        short PS_AID_DELETE_LETTER_RSP =                    352;
        short PS_AID_GET_FAVORITE_LIST_REQ =                361;
        short PS_AID_GET_FAVORITE_LIST_RSP =                362;
        short PS_AID_CONTRIBUTE_REQ =                       371;
        short PS_AID_CONTRIBUTE_RSP =                       372;
        short PS_AID_GET_MESSAGE_LIST_REQ =                 381;
        short PS_AID_GET_MESSAGE_LIST_RSP =                 382;


        //PS Service
        int PS_GET_COLLECTION_LIST_COUNT =                  50;
        /**
         * Positive list sizes: this one and the comment, letter-user, letter-chat and medal lists
         * are 20, the collection list above and the friend list are 50, and the stroll sub list is
         * 24.
         */
        int PS_GET_PAGE_LIST_COUNT =                        20;
        int PS_GET_FRIEND_LIST_COUNT =                      50;
        int PS_GET_COMMENT_LIST_COUNT =                     20;
        int PS_GET_LETTER_USER_LIST_COUNT =                 20;
        int PS_GET_LETTER_CHAT_LIST_COUNT =                 20;
        int PS_GET_STROLL_SUB_LIST_COUNT =                  24;
        int PS_GET_MEDAL_LIST_COUNT =                       20;

    }

    /**
     * The string values are the real keys; the constant names are not. Renaming a constant is
     * harmless, but changing a string means anything already recorded under the old text no longer
     * matches.
     */
    interface Profile{
        String PROFILE_ACCOUNT =                    "Account";
        String PROFILE_PASSWORD =                   "Password";
        String PROFILE_TOKEN =                      "Token";
        String PROFILE_USER_ID =                    "UserId";
        /**
         * Note that the key text here is "GatewayVersion". Any lookup by raw text must use that
         * string.
         */
        String PROFILE_NAVIGATION_VERSION =         "GatewayVersion";

        String PROFILE_PAGE_LAST_RESPONSE_TIME =    "ResponseTime";

        /**
         * Seven TEMP keys follow, one flag and six fields that together make up a single held-back
         * page. Treat them as a set when adding or clearing one.
         */
        String PROFILE_TEMP_SAVED =                 "TempSaved";
        String PROFILE_TEMP_PAGE_LOCAL_ID =         "TempPageLocalId";
        String PROFILE_TEMP_PAGE_TITLE =            "TempPageTitle";
        String PROFILE_TEMP_PAGE_CONTENT =          "TempPageContent";
        String PROFILE_TEMP_PAGE_WEATHER =          "TempPageWeather";
        String PROFILE_TEMP_PAGE_EVENT_TIME =       "TempPageEventTime";
        String PROFILE_TEMP_PAGE_PRIVACY =          "TempPagePrivacy";

        String PROFILE_MY_TAB =                  "MyTab";

        String PROFILE_NEW_LETTER =                 "NewLetter";
        String PROFILE_NEW_SYSTEM_MESSAGE =         "NewSystemMessage";
        String PROFILE_USER_INFO_VERSION =          "UserInfoVersion";

        String PROFILE_NOTIFICATION_ALERT =         "NotificationAlert";
        String PROFILE_NOTIFICATION_VIBRATE =       "NotificationVibrate";

        String PROFILE_FIRST_USE =                   "FirstUse";

        /**
         * These defaults pair by name with PROFILE_NOTIFICATION_ALERT,
         * PROFILE_NOTIFICATION_VIBRATE and PROFILE_MY_TAB above. Both notification defaults are
         * true, and the tab default is 0.
         */
        boolean PROFILE_NOTIFICATION_ALERT_DEFAULT_VALUE =      true;
        boolean PROFILE_NOTIFICATION_VIBRATE_DEFAULT_VALUE =    true;
        int PROFILE_MY_TAB_DEFAULT_VALUE =                  0;
    }

    /**
     * Bytes 0 through 3 with no gap, with INIT at 0, so a zero-initialised byte reads as INIT.
     */
    interface ApplicationState{
        byte APPLICATION_STATE_INIT =       0;
        byte APPLICATION_STATE_GET_NAV =    1;
        byte APPLICATION_STATE_LOGIN =      2;
        byte APPLICATION_STATE_EXIT =       3;
    }

    /**
     * Broadcast names are matched by exact text. Senders and receivers should both use these
     * constants rather than retyping the text, because the text does not always spell the
     * constant's name letter for letter.
     */
    interface Broadcast{
        String BROADCAST_LOGIN =                        "BroadcastLogin";
        String BROADCAST_LOGOUT =                       "BroadcastLogout";
        String BROADCAST_EDIT_USER =                    "BroadcastEditUser";
        String BROADCAST_EDIT_COLLECTION =              "BroadcastEditCollecion";
        String BROADCAST_EDIT_PAGE =                    "BroadcastEditPage";
        String BROADCAST_GET_PAGE_LIST_RSP =            "BroadcastGetPageListRsp";
        String BROADCAST_GET_STROLL_PAGE_LIST_RSP =     "BroadcastGetStrollPageListRsp";
        String BROADCAST_ORIENTATION_CHANGE =           "BroadcastOrientationChange";
        String BROADCAST_NEW_LETTER =                   "BroadcastNewLetter";
        String BROADCAST_UPDATE =                       "BroadcastUpdate";
        String BROADCAST_CHAT =                         "BroadcastChat";
        String BROADCAST_STOP_SHAKE =                   "BroadcastStopShake";
        String BROADCAST_SIGN_UP_SMS_TIMER_UPDATE =     "BroadcastSignUpSmsTimerUpdate";
    }

    /**
     * Key strings for values passed between screens. Some share text with keys in other groups:
     * EXTRA_USER_ID, PROFILE_USER_ID and DATABASE_FIELD_USER_ID are all "UserId", and EXTRA_TOKEN
     * and PROFILE_TOKEN are both "Token". Those pairs are equal when compared.
     */
    interface Extra{
        String EXTRA_RSP =                              "RSP";
        String EXTRA_REQ =                              "REQ";
        String EXTRA_OPEN_ACTIVITY =                    "OpenActivity";

        String EXTRA_USER_INFORMATION =                 "UserInfo";
        String EXTRA_COLLECTION_INFORMATION =           "CollectionInfo";
        String EXTRA_PAGE_INFORMATION =                 "PageInfo";
        String EXTRA_USER_ID =                          "UserId";
        String EXTRA_COLLECTION_LOCAL_ID =              "CollectionLocalId";
        String EXTRA_PAGE_LOCAL_ID =                    "PageLocalId";
        String EXTRA_GET_PAGE_LIST_RSP =                "GetPageListRsp";
        String EXTRA_GET_STROLL_SUB_LIST_RSP =          "GetStrollSubListRsp";
        String EXTRA_SINGLE_PAGE =                      "SinglePage";
        String EXTRA_LETTER =                           "Letter";
        String EXTRA_TOKEN =                            "Token";
        String EXTRA_MULTI_SELECT_FOR_COLLECTION_LOCAL_ID = "MultiSelectForCollectionLocalId";
        String EXTRA_STROLL_SERVER_ID =                 "StrollServerId";
        String EXTRA_UNREAD_LETTER =                    "UnreadLetter";
        String EXTRA_PAGE_OWNER =                       "PageOwner";
        String EXTRA_TITLE_ID =                         "TitleId";
        String EXTRA_STROLL_PAGE_SERVER_ID =            "StrollPageServerId";

        String EXTRA_SHOW_TITLE =                       "ShowTitle";

        /**
         * The editor keys come as a group. A sender and the editor screen must use the same
         * constants for each option to be read back.
         */
        String EXTRA_EDITOR_SINGLE_LINE =               "EditorSingleLine";
        String EXTRA_EDITOR_MAX_LENGTH =                "EditorMaxLength";
        String EXTRA_EDITOR_SHOW_ANONYMOUS =            "EditorShowAnonymous";
        String EXTRA_EDITOR_ALLOW_EMPTY =               "EditorAllowEmpty";
        String EXTRA_EDITOR_FOR =                       "EditorFor";
        String EXTRA_EDITOR_HINT_ID =                   "EditorHintId";
        String EXTRA_EDITOR_RESULT =                   "EditorResult";
        String EXTRA_EDITOR_TAG =                       "EditorTag";
        String EXTRA_EDITOR_DEFAULT_CONTENT =           "EditorDefaultContent";
        String EXTRA_CONTENT =                          "Content";

        String EXTRA_IS_SEND =                          "IsSend";
        String EXTRA_IMAGE_SOURCE =                     "ImageSource";

        String EXTRA_UPDATE_INFORMATION =               "UpdateInfo";
    }

    /**
     * Codes run 0x1 through 0x0F (1 to 15) with no repeats, so a result handler can switch on
     * them. 0x1 and 0x01 are the same value. The next unused code is 0x10.
     */
    interface ActivityRequest{
        int ACTIVITY_REQUEST_CODE_CREATE_COLLECTION =   0x1;
        int ACTIVITY_REQUEST_CODE_TAKE_PHOTO =          0x02;
        int ACTIVITY_REQUEST_CODE_SELECT_IMAGE =        0x03;
        int ACTIVITY_REQUEST_CODE_SELECT_AUDIO =        0x04;
        int ACTIVITY_REQUEST_CODE_SELECT_VIDEO =        0x05;
        int ACTIVITY_REQUEST_CODE_CREATE_PAGE =         0x06;
        int ACTIVITY_REQUEST_CODE_CAPTURE_VIDEO =       0x07;
        int ACTIVITY_REQUEST_CODE_SELECT_WORD =         0x08;
        int ACTIVITY_REQUEST_CODE_SELECT_PDF =          0x09;
        int ACTIVITY_REQUEST_CODE_SELECT_TXT =          0x0A;
        int ACTIVITY_REQUEST_CODE_EDITOR =              0x0B;
        int ACTIVITY_REQUEST_CODE_PASSWORD_RESET =      0x0C;
        int ACTIVITY_REQUEST_CODE_SELECT_IMPORT_FILE =  0x0D;
        int ACTIVITY_REQUEST_CODE_GOTO_PAGE_LOCAL_ID =  0x0E;
        int ACTIVITY_REQUEST_CODE_IMAGE_CROP =          0x0F;
    }

    /**
     * Bytes 0 through 4, with NONE at 0, the value a byte field starts with.
     */
    interface EditorFor{
        byte EDITOR_FOR_NONE =                          0x00;
        byte EDITOR_FOR_COMMENT =                       0x01;
        byte EDITOR_FOR_PROFILE_NICK =                  0x02;
        byte EDITOR_FOR_PROFILE_INTRODUCTION =          0x03;
        byte EDITOR_FOR_PROFILE_REMARKS =               0x04;
    }

    /**
     * Three separate ranges keep the sets apart: COVER_n equals n (1 to 8), PAGE_BG_n equals 200 +
     * n (201 to 209), and PAGE_TEMPLATE_n equals 400 + n (401 to 409). For example, PAGE_BG_3 is
     * 203, and subtracting 200 gives 3.
     */
    interface DefaultImageId{
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_1 =     1;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_2 =     2;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_3 =     3;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_4 =     4;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_5 =     5;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_6 =     6;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_7 =     7;
        int DEFAULT_IMAGE_ID_COLLECTION_TEMPLATE_COVER_8 =     8;

        int DEFAULT_IMAGE_ID_PAGE_BG_1 =                        201;
        int DEFAULT_IMAGE_ID_PAGE_BG_2 =                        202;
        int DEFAULT_IMAGE_ID_PAGE_BG_3 =                        203;
        int DEFAULT_IMAGE_ID_PAGE_BG_4 =                        204;
        int DEFAULT_IMAGE_ID_PAGE_BG_5 =                        205;
        int DEFAULT_IMAGE_ID_PAGE_BG_6 =                        206;
        int DEFAULT_IMAGE_ID_PAGE_BG_7 =                        207;
        int DEFAULT_IMAGE_ID_PAGE_BG_8 =                        208;
        int DEFAULT_IMAGE_ID_PAGE_BG_9 =                        209;

        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_1 =                  401;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_2 =                  402;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_3 =                  403;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_4 =                  404;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_5 =                  405;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_6 =                  406;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_7 =                  407;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_8 =                  408;
        int DEFAULT_IMAGE_ID_PAGE_TEMPLATE_9 =                  409;
    }

    /**
     * Holds table names, column names, ready-made ORDER BY clauses, and the numeric values stored
     * in certain columns. The strings are the actual SQL identifiers, so changing one renames the
     * column in new queries only.
     */
    interface DataBase{
        String DATABASE_TABLE_SERVER =                      "Server";
        String DATABASE_TABLE_COLLECTION =                  "Collection";
        String DATABASE_TABLE_PAGE =                        "Page";
        String DATABASE_TABLE_USER =                        "User";
        String DATABASE_TABLE_COMMENT =                     "Comment";
        String DATABASE_TABLE_COLLECTION_PAGE =             "CollectionPage";
        String DATABASE_TABLE_LETTER =                      "Letter";
        String DATABASE_TABLE_STROLL =                      "Stroll";
        String DATABASE_TABLE_PAGE_COMMENT =                "PageComment";
        String DATABASE_TABLE_PAGE_FROM =                   "PageFrom";
        String DATABASE_TABLE_STROLL_COLLECTION =           "StrollCollection";
        String DATABASE_TABLE_STROLL_PAGE =                 "StrollPage";
        String DATABASE_TABLE_FILE_CACHE =                  "FileCache";

        /**
         * "_id" is the row-id column name Android cursor adapters require in a cursor.
         */
        String DATABASE_FIELD_ID =                          "_id";
        /**
         * The DATABASE_CHANGE_STATE_* values below are 0, 1 and 2. The DATABASE_UPDATE_STATE_*
         * values for the UpdateState column further down are 0 through 3.
         */
        String DATABASE_FIELD_CHANGE_STATE =                "ChangeState";

        String DATABASE_FIELD_OWNER =                       "Owner";                //有效值 DATABASE_OWNER_*
        String DATABASE_FIELD_OWNER_ALIAS =                 "OwnerAlias";
        String DATABASE_FIELD_SERVER_TYPE =                 "ServerType";
        String DATABASE_FIELD_PATH =                        "Path";
        String DATABASE_FIELD_URL =                         "URL";
        String DATABASE_FIELD_PORT =                        "Port";
        String DATABASE_FIELD_USE_TYPE =                    "UseType";

        String DATABASE_FIELD_COLLECTION_LOCAL_ID =         "CollectionLocalId";
        String DATABASE_FIELD_COLLECTION_SERVER_ID =        "CollectionServerId";
        String DATABASE_FIELD_COLLECTION_NAME =             "CollectionName";
        String DATABASE_FIELD_COLLECTION_PAGE_COUNT =       "CollectionPageCount";
        String DATABASE_FIELD_COLLECTION_VERSION =          "CollectionVersion";
        String DATABASE_FIELD_COLLECTION_CREATE_TIME =      "CollectionCreateTime";
        String DATABASE_FIELD_COLLECTION_UPDATE_TIME =      "CollectionUpdateTime";
        String DATABASE_FIELD_COLLECTION_COVER =            "CollectionCover";
        String DATABASE_FIELD_COLLECTION_PRIVACY =          "CollectionPrivacy";
        String DATABASE_FIELD_COLLECTION_COMMENT_COUNT =    "CollectionCommentCount";
        String DATABASE_FIELD_COLLECTION_FAVORITE_COUNT =   "CollectionFavoriteCount";
        String DATABASE_FIELD_COLLECTION_IS_FAVORITE =      "CollectionIsFavorite";
        String DATABASE_FIELD_COLLECTION_COUNT =            "CollectionCount";

        String DATABASE_FIELD_PAGE_LOCAL_ID =               "PageLocalId";
        String DATABASE_FIELD_PAGE_SERVER_ID =              "PageServerId";
        String DATABASE_FIELD_PAGE_TITLE =                   "PageTitle";
        String DATABASE_FIELD_PAGE_CONTENT =                "PageContent";
        String DATABASE_FIELD_PAGE_SUMMARY =                "PageSummary";
        String DATABASE_FIELD_PAGE_WEATHER =                "PageWeather";
        String DATABASE_FIELD_PAGE_EVENT_TIME =             "PageEventTime";
        String DATABASE_FIELD_PAGE_CREATE_TIME =            "PageCreateTime";
        String DATABASE_FIELD_PAGE_UPDATE_TIME =            "PageUpdateTime";
        String DATABASE_FIELD_PAGE_PRIVACY =                "PagePrivacy";
        String DATABASE_FIELD_PAGE_COMMENT_COUNT =          "PageCommentCount";
        String DATABASE_FIELD_PAGE_FAVORITE_COUNT =         "PageFavoriteCount";
        String DATABASE_FIELD_PAGE_READ_COUNT =             "PageReadCount";
        String DATABASE_FIELD_PAGE_IS_FAVORITE =            "PageIsFavorite";
        String DATABASE_FIELD_PAGE_VERSION =                "PageVersion";
        String DATABASE_FIELD_PAGE_NEED_UPDATE =            "PageNeedUpdate";
        String DATABASE_FIELD_PAGE_SUMIMG =                 "PageSumImg";

        String DATABASE_FIELD_USER_ID =                     "UserId";
        String DATABASE_FIELD_NICK_NAME =                   "NickName";
        String DATABASE_FIELD_COMMENT_LOCAL_ID =            "CommentLocalId";
        String DATABASE_FIELD_COMMENT_SERVER_ID =           "CommentServerId";
        String DATABASE_FIELD_COMMENT_VERSION =             "CommentVersion";
        String DATABASE_FIELD_COMMENT_CONTENT =             "CommentContent";
        String DATABASE_FIELD_COMMENT_TIME =                "CommentTime";
        String DATABASE_FIELD_COMMENT_ANONYMOUS =           "CommentAnonymous";

        String DATABASE_FIELD_RELATION =                    "Relation";                         //关系

        String DATABASE_FIELD_LETTER_ID =                   "LetterId";
        String DATABASE_FIELD_LETTER_VERSION =              "LetterVersion";
        String DATABASE_FIELD_LETTER_IS_SENDER =            "IsSender";
        String DATABASE_FIELD_LETTER_REPLIED =              "LetterReplied";
        String DATABASE_FIELD_LETTER_TYPE =                 "LetterType";
        String DATABASE_FIELD_LETTER_TIME =                 "LetterTime";
        String DATABASE_FIELD_LETTER_CONTENT =              "LetterContent";
        String DATABASE_FIELD_LETTER_READ =                 "LetterRead";

        String DATABASE_FIELD_STROLL_SERVER_ID =            "StrollServerId";
        String DATABASE_FIELD_STROLL_INDEX =                "StrollIndex";
        String DATABASE_FIELD_STROLL_NAME =                 "StrollName";
        String DATABASE_FIELD_STROLL_CREATE_TIME =          "StrollCreateTime";
        String DATABASE_FIELD_STROLL_ITEM_COUNT =           "StrollItemCount";
        String DATABASE_FIELD_STROLL_COVER =                "StrollCover";
        String DATABASE_FIELD_STROLL_TYPE =                 "StrollType";

        String DATABASE_FIELD_FAVORITE_VERSION =            "FavoriteVersion";
        String DATABASE_FIELD_FAVORITE_CREATE_TIME =        "FavoriteCreateTime";
        String DATABASE_FIELD_FRIEND_VERSION =              "FriendVersion";

        String DATABASE_FIELD_UPDATE_STATE =                "UpdateState";

        String DATABASE_FIELD_STROLL_COLLECTION_SERVER_ID =    "StrollCollectionServerId";
        String DATABASE_FIELD_STROLL_COLLECTION_VERSION =       "StrollCollectionVersion";
        String DATABASE_FIELD_STROLL_COLLECTION_NAME =          "StrollCollectionName";
        String DATABASE_FIELD_STROLL_COLLECTION_COVER =         "StrollCollectionCover";
        String DATABASE_FIELD_STROLL_COLLECTION_CREATE_TIME =   "StrollCollectionCreateTime";
        String DATABASE_FIELD_STROLL_COLLECTION_PAGE_COUNT =    "StrollCollectionPageCount";
        String DATABASE_FIELD_STROLL_COLLECTION_IS_FAVORITE =   "StrollCollectionIsFavorite";

        String DATABASE_FIELD_STROLL_PAGE_SERVER_ID =       "StrollPageServerId";
        String DATABASE_FIELD_STROLL_PAGE_VERSION =         "StrollPageVersion";
        String DATABASE_FIELD_STROLL_PAGE_TITLE =           "StrollPageTitle";
        String DATABASE_FIELD_STROLL_PAGE_CONTENT =         "StrollPageContent";
        String DATABASE_FIELD_STROLL_PAGE_SUMMARY =         "StrollPageSummary";
        String DATABASE_FIELD_STROLL_PAGE_WEATHER =         "StrollPageWeather";
        String DATABASE_FIELD_STROLL_PAGE_EVENT_TIME =      "StrollPageEventTime";
        String DATABASE_FIELD_STROLL_PAGE_CREATE_TIME =     "StrollPageCreateTime";
        String DATABASE_FIELD_STROLL_PAGE_COMMENT_COUNT =   "StrollPageCommentCount";
        String DATABASE_FIELD_STROLL_PAGE_FAVORITE_COUNT =  "StrollPageFavoriteCount";
        String DATABASE_FIELD_STROLL_PAGE_READ_COUNT =      "StrollPageReadCount";
        String DATABASE_FIELD_STROLL_PAGE_IS_FAVORITE =     "StrollPageIsFavorite";
        String DATABASE_FIELD_STROLL_PAGE_SUMIMG =          "StrollPageSumImg";

        String DATABASE_FIELD_GENDER =                      "Gender";
        String DATABASE_FIELD_BIRTHDAY =                    "Birthday";
        String DATABASE_FIELD_PHONE_NUMBER =                "PhoneNumber";
        String DATABASE_FIELD_EMAIL =                       "Email";
        String DATABASE_FIELD_PORTRAIT_URL =                "PortraitUrl";
        String DATABASE_FIELD_INTRODUCE =                   "Introduce";
        String DATABASE_FIELD_LOCATION_PROVINCE_ID =        "LocationProvinceId";
        String DATABASE_FIELD_LOCATION_CITY_ID =            "LocationCityId";
        String DATABASE_FIELD_HOMETOWN_PROVINCE_ID =        "HometownProvinceId";
        String DATABASE_FIELD_HOMETOWN_CITY_ID =            "HometownCityId";
        String DATABASE_FIELD_CREDIT =                      "Credit";
        String DATABASE_FIELD_USER_VERSION =                "Version";
        String DATABASE_FIELD_REMARKS =                     "Remarks";

        String DATABASE_FIELD_REPLIED_COMMENT_SERVER_ID =   "RepliedCommentServerId";
        String DATABASE_FIELD_REPLIED_COMMENT_CONTENT =     "RepliedCommentContent";
        String DATABASE_FIELD_REPLIED_COMMENT_TIME =        "RepliedCommentTime";
        String DATABASE_FIELD_REPLIED_COMMENT_STATE =       "RepliedCommentState";
        String DATABASE_FIELD_REPLIED_USER_ID =             "RepliedUserId";
        String DATABASE_FIELD_REPLIED_COMMENT_ANONYMOUS =   "RepliedCommentAnonymous";
        String DATABASE_FIELD_REPLIED_COMMENT_VERSION =     "RepliedCommentVersion";

        String DATABASE_FIELD_IMAGE_COMPRESS =             "ImageCompress";
        String DATABASE_FIELD_NEW_COUNT =                   "NewCount";
        String DATABASE_FIELD_SORT_TYPE =                   "SortType";                 //排序类型

        /**
         * Built by concatenation, so these still count as compile-time constants. For example,
         * DATABASE_ORDER_ID_ASC is "_id ASC" and the descending update-time clause is
         * "CollectionUpdateTime DESC". Changing a field name updates its clause too.
         */
        String DATABASE_ORDER_ID_ASC =                      DATABASE_FIELD_ID + " ASC";
        String DATABASE_ORDER_COLLECIONT_UPDATE_TIME_DESC = DATABASE_FIELD_COLLECTION_UPDATE_TIME + " DESC";
        String DATABASE_ORDER_COLLECIONT_UPDATE_TIME_ASC =  DATABASE_FIELD_COLLECTION_UPDATE_TIME + " ASC";

        /**
         * Server kinds run 0x00 through 0x07 with no gap.
         */
        int DATABASE_SERVER_TYPE_NAVI =                     0x00;
        int DATABASE_SERVER_TYPE_GATEWAY =                  0x01;
        int DATABASE_SERVER_TYPE_IMAGE_LOGO =               0x02;
        int DATABASE_SERVER_TYPE_IMAGE_CONTENT =            0x03;
        int DATABASE_SERVER_TYPE_IMAGE_COVER =              0x04;
        int DATABASE_SERVER_TYPE_VIDEO =                    0x05;
        int DATABASE_SERVER_TYPE_AUDIO =                    0x06;
        int DATABASE_SERVER_TYPE_FILE =                     0x07;

        int DATABASE_CHANGE_STATE_NONE =                    0x00;
        int DATABASE_CHANGE_STATE_MODIFY =                  0x01;
        int DATABASE_CHANGE_STATE_DELETE =                  0x02;

        /**
         * PAUSE is 3, separate from FAIL at 2, so the two states compare unequal.
         */
        int DATABASE_UPDATE_STATE_NONE =                    0x00;
        int DATABASE_UPDATE_STATE_UPDATING =                0x01;
        int DATABASE_UPDATE_STATE_UPDATE_FAIL =             0x02;
        int DATABASE_UPDATE_STATE_UPDATE_PAUSE =            0x03;

        /**
         * Each owner value other than NONE is a distinct single bit from 0x0001 up to 0x4000,
         * fifteen flags in all, so they can be combined with OR without overlap. For example,
         * COLLECTION | PAGE gives 0x0012, and (owner & DATABASE_OWNER_PAGE) != 0 tests for one
         * flag. NONE is 0 and never passes such a test. The next free bit is 0x8000.
         */
        int DATABASE_OWNER_NONE =                           0x0000;
        int DATABASE_OWNER_NEW =                            0x0001;
        int DATABASE_OWNER_COLLECTION =                     0x0002;
        int DATABASE_OWNER_PAGE =                           0x0010;
        int DATABASE_OWNER_FAVORITE =                       0x0020;
        int DATABASE_OWNER_PROFILE =                        0x0040;
        /**
         * Declared out of bit order: STROLL and SEARCH hold 0x0004 and 0x0008, between
         * NEW/COLLECTION and PAGE in bit position.
         */
        int DATABASE_OWNER_STROLL =                         0x0004;
        int DATABASE_OWNER_SEARCH =                         0x0008;
        int DATABASE_OWNER_FRIEND =                         0x0080;
        int DATABASE_OWNER_COMMENT =                        0x0100;
        int DATABASE_OWNER_LETTER_USER_LIST =               0x0200;
        int DATABASE_OWNER_LETTER_CHAT_LIST =               0x0400;
        int DATABASE_OWNER_LETTER_ALL =                     0x0800;
        int DATABASE_OWNER_LETTER_SYSTEM_MESSAGE =          0x1000;
        int DATABASE_OWNER_MEDAL_USER =                     0x2000;
        int DATABASE_OWNER_MEDAL_ALL =                      0x4000;

        /**
         * YES is 1 and NO is 0, declared in that order.
         */
        int DATABASE_PAGE_NEED_UPDATE_YES =                 0x01;
        int DATABASE_PAGE_NEED_UPDATE_NO =                  0x00;

        /**
         * Compression levels run 0 through 3, from original to small.
         */
        int DATABASE_IMAGE_COMPRESS_ORIGINAL =              0;
        int DATABASE_IMAGE_COMPRESS_LARGE =                 1;
        int DATABASE_IMAGE_COMPRESS_MIDDLE =                2;
        int DATABASE_IMAGE_COMPRESS_SMALL =                 3;
    }
        
    interface ContentProvider{
        String CONTENT_PROVIDER_URI_AUTHORITY =             "com.lanbevex.provider";
        /**
         * Paths are lower case with underscores (for example, collection_page and stroll_page).
         * Each one is distinct, so a URI matcher can map each to its own table or join.
         */
        Uri CONTENT_PROVIDER_URI_SERVER =                   Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/server");
        Uri CONTENT_PROVIDER_URI_COLLECTION =               Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/collection");
        Uri CONTENT_PROVIDER_URI_PAGE =                     Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/page");
        Uri CONTENT_PROVIDER_URI_COMMENT =                  Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/comment");
        Uri CONTENT_PROVIDER_URI_USER =                     Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/user");
        Uri CONTENT_PROVIDER_URI_COLLECTION_USER =          Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/collection_user");
        Uri CONTENT_PROVIDER_URI_COLLECTION_PAGE =          Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/collection_page");
        Uri CONTENT_PROVIDER_URI_LETTER =                   Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/letter");
        Uri CONTENT_PROVIDER_URI_STROLL =                   Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/stroll");
        Uri CONTENT_PROVIDER_URI_STROLL_COLLECTION =        Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/stroll_collection");
        Uri CONTENT_PROVIDER_URI_STROLL_PAGE =              Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/stroll_page");
        Uri CONTENT_PROVIDER_URI_COMMENT_USER =             Uri.parse("content://" + CONTENT_PROVIDER_URI_AUTHORITY + "/comment_user");
    }

    /**
     * Sort kinds run 1 through 9, so 0 matches none of them.
     */
    interface SortType{
        int SORT_BY_CREATE_TIME =                           1;
        int SORT_BY_EVENT_TIME =                            2;
        int SORT_BY_UPDATE_TIME =                           3;
        int SORT_BY_VERSION =                               4;
        int SORT_BY_FAVORITE_VERSION =                      5;
        int SORT_BY_INDEX =                                 6;
        int SORT_BY_SERVER_ID =                             7;
        int SORT_BY_FRIEND_VERSION =                        8;
        int SORT_BY_RELATION =                              9;

        /**
         * The defaults refer to the SORT_BY_ constants rather than copying numbers, so renumbering
         * a sort kind carries through to every default that uses it. For example, the page default
         * follows SORT_BY_EVENT_TIME, which is 2.
         */
        int PAGE_DEFAULT_SORT_TYPE =                        SORT_BY_EVENT_TIME;
        boolean PAGE_DEFAULT_SORT_ORDER =                   false;
        int COLLECTION_DEFAULT_SORT_TYPE =                  SORT_BY_UPDATE_TIME;
        boolean COLLECTION_DEFAULT_SORT_ORDER =             false;
        int COMMENT_DEFAULT_SORT_TYPE =                     SORT_BY_SERVER_ID;
        boolean COMMENT_DEFAULT_SORT_ORDER =                false;
        int FAVORITE_DEFAULT_SORT_TYPE =                    SORT_BY_FAVORITE_VERSION;
        boolean FAVORITE_DEFAULT_SORT_ORDER =               false;
        int STROLL_DEFAULT_SORT_TYPE =                      SORT_BY_INDEX;
        boolean STROLL_DEFAULT_SORT_ORDER =                 false;
        int LETTER_USER_DEFAULT_SORT_TYPE =                 SORT_BY_SERVER_ID;
        boolean LETTER_USER_DEFAULT_SORT_ORDER =            false;
        int CHAT_DEFAULT_SORT_TYPE =                        SORT_BY_SERVER_ID;
        /**
         * Only the chat and PB defaults set this flag to true; every other default sort order is
         * false.
         */
        boolean CHAT_DEFAULT_SORT_ORDER =                   true;
        int FRIEND_DEFAULT_SORT_TYPE =                      SORT_BY_FRIEND_VERSION;
        boolean FRIEND_DEFAULT_SORT_ORDER =                 false;
        int SYSTEM_MESSAGE_DEFAULT_SORT_TYPE =              SORT_BY_SERVER_ID;
        boolean SYSTEM_MESSAGE_DEFAULT_SORT_ORDER =         false;
        int MEDAL_DEFAULT_SORT_TYPE =                       SORT_BY_SERVER_ID;
        boolean MEDAL_DEFAULT_SORT_ORDER =                  false;
        int PB_DEFAULT_SORT_TYPE =                          SORT_BY_RELATION;
        boolean PB_DEFAULT_SORT_ORDER =                     true;
    }

    /**
     * Ints 1 and 2, so 0 names no data kind.
     */
    interface ObservableDataType{
        int OBSERVABLE_DATA_TYPE_DATABASE_CHANGE =          1;
        int OBSERVABLE_DATA_TYPE_PAGEVIEW_REFRESH =         2;
    }
}
