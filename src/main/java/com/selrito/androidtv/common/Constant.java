/*
 * Declares the app's shared constants and three static lookups that translate between
 * product-package IDs, category (column) IDs and display names. Most members are plain int or
 * String codes, grouped into independent numbering spaces such as module types, vendor channels,
 * pay types, report types and activity result codes; the same number can mean different things in
 * different groups. getColumnIdByProductId and getProductIdByCategoryId are inverse tables over
 * categories 1 to 16 and 1001 to 1016, and both fold unknown input into the "all" IDs.
 * getColumnNameByColumnId turns a category ID into a localized string resource, which needs a
 * Context.
 */
package com.selrito.androidtv.common;

import android.content.Context;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.util.CommonUtility;

/**
 * Holds no state beyond static fields, so callers use the members directly and never need an
 * instance.
 */
public class Constant {
    /*view模块类型*/
    public static final int REC_TYPE_CLOSE = -1;//关闭
    /**
     * Module type codes run from 0 to 17 with no gaps, so -1 (close) lies outside every real type
     * and can be checked with a single comparison.
     */
    public static final int REC_TYPE_PRG = 0;//节目
    public static final int REC_TYPE_TOPIC = 1;//主题
    public static final int REC_TYPE_FRESH = 2;//直播
    public static final int REC_TYPE_LINK = 3;//外链
    public static final int REC_TYPE_ALL_TOPIC = 4;//全部主题
    public static final int REC_TYPE_ALL_THEME = 5;//主题橱窗
    public static final int REC_TYPE_RECENT_WATCH = 6;//最近观看
    public static final int REC_TYPE_MY_COLLECTION = 7;//我的收藏
    public static final int REC_TYPE_VIDEO = 8;//影片
    public static final int REC_TYPE_RORDER = 9;//我的预约
    public static final int REC_TYPE_NEAR_FIND = 10;//近场发现
    public static final int REC_TYPE_REGISTER = 11;//注册
    public static final int REC_TYPE_LOGIN = 12;//登录
    public static final int REC_TYPE_ACCOUNT_INFO = 13;//个人信息
    public static final int REC_TYPE_ORDER_HISTORY = 14;//观影记录
    public static final int REC_TYPE_ORDER = 15;//订购栏目
    public static final int REC_TYPE_PROGRAM_THEME_LIST = 16;//节目主题列表
    public static final int REC_TYPE_card_exchange = 17;//卡兑换

    /**
     * 测试渠道ID
     */
    public static final int CHANNEL_TEST = 11111;

    /**
     * 订购类型
     */
    public static final int ORDER_TYPE_PROGRAM = 1;//节目
    /**
     * The three order types take the values 1, 2 and 4, so each one is distinct from the others.
     */
    public static final int ORDER_TYPE_COLUMN = 2;//栏目
    public static final int ORDER_TYPE_PRODUCT = 4;//产品包

    /**
     * The six scene labels are numbered 1 to 6, matching the scene IDs 1001 to 1006 declared
     * below.
     */
    public static final String ORDER_SCENE_1 = "主页-我要订购";
    public static final String ORDER_SCENE_2 = "节目页-订购";
    public static final String ORDER_SCENE_3 = "节目观看-订购";
    public static final String ORDER_SCENE_4 = "拦截弹窗-订购";
    public static final String ORDER_SCENE_5 = "活动-订购";
    public static final String ORDER_SCENE_6 = "订购记录-续订";

    /**
     * 订购场景ID
     */
    public static final int ORDER_SCENE_ID_1 = 1001;
    /**
     * Scene IDs 1001 to 1006 reuse the same numbers as several vendor channel IDs and as
     * categories 1001 to 1016, so compare them only with other scene IDs.
     */
    public static final int ORDER_SCENE_ID_2 = 1002;
    public static final int ORDER_SCENE_id_3 = 1003;
    public static final int ORDER_SCENE_id_4 = 1004;
    public static final int ORDER_SCENE_id_5 = 1005;
    public static final int ORDER_SCENE_id_6 = 1006;


    /**
     * 中央订购使用场景
     */
    public static final String ORDER_CANCEL_IN_COMMON_PAY = "order_cancel_in_common_pay";
    /**
     * These scene keys are matched as strings, and each of the five values is distinct.
     */
    public static final String ORDER_CANCEL_IN_ALI_PAY = "order_cancel_in_ali_pay";

    /**
     * 包月阶梯订购使用场景
     */
    public static final String ORDER_CANCEL_IN_PACKAGE = "order_cancel_in_package";

    /**
     * 酷开订购使用场景
     */
    public static final String ORDER_CANCEL_IN_KUKAI_PAY = "order_cancel_in_kukai_pay";

    /**
     * 小米订购
     */
    public static final String ORDER_CANCEL_IN_XIAOMI_PAY = "order_cancel_in_huawei_pay";

    public static final String USER_DEFAULT_PASSWORD = "1111";


    /**
     * 轮询时长与间隔
     */
    public static final long POLLING_TIME = 5 * 60 * 1000;
    /**
     * POLLING_TIME is 5 * 60 * 1000 = 300000, and POLLING_GAP is 3000, so 300000 / 3000 = 100 gaps
     * fit into one full polling duration.
     */
    public static final long POLLING_GAP = 3000;

    public static final String COMMON_SERVER_URL = "https://www.vod-service.example/";
    /**
     * 网络状态
     */
    public static final String ERROR_NETWORK_DISCONNECT = "网络不给力哦，请退出当前页面，检查您的网络";
    /**
     * Both messages are user-facing text. The first also asks the user to leave the current page.
     */
    public static final String ERROR_MESSAGE_UNKNOWN = "网络不给力哦，请检查您的网络";
    /**
     * The value is negative, so it cannot match any of the positive result, request or report
     * codes in this class.
     */
    public static final int ERROR_CODE_UNKNOWN = -1000;

    /**
     * 厂商ID
     */
    public static final int CHANNEL_ALIYUNOS = 1001;//阿里云
    /**
     * Vendor channel IDs are spread over 1001 to 1034 with gaps and are not declared in numeric
     * order (1019 comes after 1026). CHANNEL_TEST, at 11111, lies outside this range.
     */
    public static final int CHANNEL_KONKA = 1002;//康佳
    public static final int CHANNEL_XIAOMI = 1004;//小米
    public static final int CHANNEL_LETV = 1005;//乐视
    public static final int CHANNEL_HUAWEI = 1006;//华为
    public static final int CHANNEL_COOCAA = 1007; // 酷开
    public static final int CHANNEL_HUAN = 1009; // 华数
    public static final int CHANNEL_TCL = 1011;//TCL
    public static final int CHANNEL_HISENSE = 1012;//海信海外
    public static final int CHANNEL_DONGBEI = 1013;//东贝
    public static final int CHANNEL_DOMY = 1018; // 当贝
    public static final int CHANNEL_SHARP = 1023;//夏普
    public static final int CHANNEL_STV = 1024;//索贝
    public static final int CHANNEL_SONY = 1026;//索尼
    public static final int CHANNEL_AL_DANGBEI = 1019;//当贝阿里

    /**
     * These three channel IDs continue the sequence with 1030 to 1032. The two promotion IDs after
     * them take 1033 and 1034.
     */
    public static final int CHANNEL_JIANGUO = 1030;//酒店
    public static final int CHANNEL_FUNSHION = 1031;//风行
    public static final int CHANNEL_DB_PPTV = 1032; // 当贝pptv专属


    /**
     * 推广ID
     */
    public static final int CHANNEL_BST = 1033;//斯特

    /**
     * 推广ID  OPPO
     */
    public static final int CHANNEL_OPPO = 1034;//OPPO

    /**
     * 全部栏目ID
     */
    public static final int CATEGORY_ID_ALL = 30;

    /**
     * 订购产品包Id
     */
    public static final int PRODUCT_PACKAGE_ID_ALL = 2;//包月阶梯

    /**
     * 荐页分类标签
     */
    public static final String[] TAB_NAME = {"主题", "推荐", "广场", "发现", "个人", "搜索"};

    /**
     * 活跃推荐列表标签Id
     */
    public static final int REC_PAGE_TYPE_HOT = 0;
    /**
     * Page type IDs are not consecutive (0, 4, 3), so don't use them as indexes into TAB_NAME.
     */
    public static final int REC_PAGE_TYPE_DISCOVER = 4;
    public static final int REC_PAGE_TYPE_PERSON = 3;

    /**
     * 包名
     */
    public static final String PACKAGE_NAME_HANDCRAFT = "com.zylp.handcraft";//手作
    /**
     * Each entry is a full application package name under one shared prefix. Compare them to a
     * package name by exact string equality.
     */
    public static final String PACKAGE_NAME_HEALTHTV = "com.zylp.healthtv";//健康tv
    public static final String PACKAGE_NAME_KUNGFU = "com.zylp.kungfu";//武术
    public static final String PACKAGE_NAME_kungfutv = "com.zylp.kungfutv";//武术tv
    public static final String PACKAGE_NAME_DANCE = "com.zylp.dance";//舞蹈
    public static final String PACKAGE_NAME_dancetv = "com.zylp.dancetv";//舞蹈tv
    public static final String PACKAGE_NAME_TRAINING = "com.zylp.training";//搏击
    public static final String PACKAGE_NAME_TAICHI = "com.zylp.taichi";//太极
    public static final String PACKAGE_NAME_taichitv = "com.zylp.taichitv";//太极tv
    public static final String PACKAGE_NAME_artstv = "com.zylp.artstv";//艺术tv
    public static final String PACKAGE_NAME_YOGATIME = "com.zylp.yogatime";//瑜伽
    public static final String PACKAGE_NAME_yogatv = "com.zylp.yogatv";//瑜伽tv
    public static final String PACKAGE_NAME_BABYCARING = "com.zylp.babycaring";//育儿
    public static final String PACKAGE_NAME_BABYCARINGTV = "com.zylp.babycaringtv";//育儿tv
    public static final String PACKAGE_NAME_kidtv = "com.zylp.kidtv";//少儿tv
    public static final String PACKAGE_NAME_ARTS = "com.zylp.arts";//艺术
    public static final String PACKAGE_NAME_FHOME = "com.zylp.fhome";//孕育
    public static final String PACKAGE_NAME_FITNESS = "com.zylp.fitness";
    public static final String PACKAGE_NAME_fitnesstv = "com.zylp.fitnesstv";
    public static final String PACKAGE_NAME_FOODS = "com.zylp.foods";//美食
    public static final String PACKAGE_NAME_SPORTS = "com.zylp.sports";//运动
    public static final String PACKAGE_NAME_foodstv = "com.zylp.foodstv";//美食tv
    public static final String PACKAGE_NAME_BEAUTY = "com.zylp.beauty";//美妆
    public static final String PACKAGE_NAME_LEISURE = "com.zylp.leisuretime";//休闲
    public static final String PACKAGE_NAME_HEALTH = "com.zylp.health";//健康
    public static final String PACKAGE_NAME_KIDFUN = "com.zylp.kidfun";//少儿

    /**
     * This value is the prefix of this class's own Java package, and MESSAGE_RECEIVED_ACTION is
     * built on it.
     */
    public static final String PACKAGE_NAME_ALL = "com.selrito.androidtv";

    /**
     * 灰度滤镜
     */
    public static final float[] IMG_FILTER_GRAY = {
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * 验证码请求间隔
     */
    public static final int VALID_CODE_REQUEST_DIVIDE = 90;

    /**
     * The new interval, 180, is exactly twice VALID_CODE_REQUEST_DIVIDE, which is 90.
     */
    public static final int VALID_CODE_REQUEST_NEW_DIVIDE = 180;

    /**
     * Large-screen pay types take values from 3 to 21 with gaps. The phone-side variants form a
     * separate band starting at 51 (51, 53, 55), so the two bands never overlap.
     */
    public static final int PAY_TYPE_YUNOS = 3;                     //阿里支付
    public static final int PAY_TYPE_COOCAA = 4;                    //酷开iapp支付
    public static final int PAY_TYPE_KONKA = 5;                     //康佳支付
    public static final int PAY_TYPE_LETV = 6;                      //乐视支付
    public static final int PAY_TYPE_MI = 7;                        //小米支付
    public static final int PAY_TYPE_HISENSE = 8;                   //海信支付
    public static final int PAY_TYPE_TCL = 11;                      //TCL-大屏
    public static final int PAY_TYPE_DOMY = 12;                      //DOMY-大屏
    public static final int PAY_TYPE_DANGBEI = 13;                  //当贝-大屏
    public static final int PAY_TYPE_STV = 14;                      //索贝-大屏
    public static final int PAY_TYPE_FUNSHION = 16;                 //风行-大屏
    public static final int PAY_TYPE_BST = 19;                      //斯特-大屏
    public static final int PAY_TYPE_HUAN = 20;                      //华数
    public static final int PAY_TYPE_HUAWEI = 21;                   //华为-大屏
    public static final int PAY_TYPE_YUNOS_CONTINUOUS = 51;        //阿里-手机
    public static final int PAY_TYPE_TCL_CONTINUOUS = 53;         //TCL-手机
    public static final int PAY_TYPE_DANGBEI_CONTINUOUS = 55;    //当贝-手机

    /**
     * Report type IDs are unrelated to the pay and channel codes. For example, 115 here is not in
     * any other group in this class.
     */
    public static final int REPORT_TYPE_ID_HOT = 115;               //推荐专区

    //点播操作事件 推广位
    public static final int REPORT_TYPE_ID_ENTER_INTERRUPT = 116;  //前贴广告位
    /**
     * The ad-slot and zone report IDs run 116 to 133 with gaps. A new ID must avoid every value
     * already used in this group.
     */
    public static final int REPORT_TYPE_ID_BACK_INTERRUPT = 117;   //后贴广告位
    public static final int REPORT_TYPE_ID_DISCOVER = 118;          //发现专区
    public static final int REPORT_TYPE_ID_PERSON = 119;            //个人专区
    public static final int REPORT_TYPE_ID_TAB = 123;               //tab
    public static final int REPORT_TYPE_ID_DISCOVER_BINNER = 125;  //发现专区Banner
    public static final int REPORT_TYPE_ID_LOGOUT = 126;           //注销清除activity
    public static final int REPORT_TYPE_ID_LOGIN_RQ = 129;         //第三方平台登录监控
    public static final int REPORT_TYPE_ID_DANGBEI = 161;           //当贝

    //点播操作事件 首页
    public static final int REPORT_TYPE_ID_EXIT = 9;               //退出时间
    /**
     * The exit and near-field report IDs (9 and 56) sit far below the other report IDs but share
     * the same ID space as them.
     */
    public static final int REPORT_TYPE_ID_NEAR = 56;              //近场 APP上报服务器
    public static final int REPORT_TYPE_ID_VIDEO_PLAY_ERROR = 133;  //视频播放异常数据上报


    /**
     * The action string is the app package name plus a suffix, which keeps it distinct from
     * actions declared by other apps. Unlike its neighbours, this field is not final.
     */
    public static String MESSAGE_RECEIVED_ACTION = "com.selrito.androidtv.MESSAGE_RECEIVED_ACTION";

    /**
     * These keys name the message, extras and title entries that go with MESSAGE_RECEIVED_ACTION.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";

    //二维码支付
    public static final int REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE = 9008;
    /**
     * The two QR-code request codes, 9008 and 9009, are adjacent, so each can be told apart from
     * the other when a result returns.
     */
    public static final int REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE = 9009;

    /**
     * This string joins the two single create-order codes below, 0 and 1, with a semicolon, so it
     * requests both at once.
     */
    public static final String CREATE_ORDER_TYPE_ALI_WEIXIN = "0;1";
    public static final int CREATE_ORDER_TYPE_ALI = 0;
    public static final int CREATE_ORDER_TYPE_WEIXIN = 1;

    /**
     * Video result codes start at 10001, which keeps them well above the 9008 and 9009 request
     * codes.
     */
    public static final int RESULT_CODE_VIDEO_NOPERMISSION = 10001; // 无权限观看
    public static final int RESULT_CODE_VIDEO_EXIT = 10005; // 已经退出视频播放activity
    public static final int RESULT_CODE_VIDEO_ERROR = 10006; // 视频播放出现错误
    public static final int RESULT_CODE_VIDEO_PLAY_COMPLETE = 10007; // 视频播放完成
    public static final int RESULT_CODE_VIDEO_PLAY_BACK = 10008; // 视频播放返回


    /**
     * 5 * 60 * 1000 = 300000 fits easily in an int and equals POLLING_TIME, which is declared as a
     * long.
     */
    public static final int MEM_SCORE_GET_TIMER = 5 * 60 * 1000; // 每隔多久获取积分变化



    /**
     * The value 4444 is not used by any other code in this class.
     */
    public static final int USER_LOGOUT = 4444; // 用户注销

    /**
     * 从产品包到栏目映射
     * @param productId 产品包ID
     */
    public static int getColumnIdByProductId(Object productId) {
        // Parses the argument with CommonUtility.toInteger, passing PRODUCT_PACKAGE_ID_ALL (2) as
        // the second argument. A value of 2 falls through to the default case, so the whole
        // product package becomes the "all" category 30.
        int columnId = CommonUtility.toInteger(productId, PRODUCT_PACKAGE_ID_ALL);
        // Products 3 to 18 each map to a distinct category from 1 to 16. For example, product 3
        // gives 16 and product 10 gives 2. Product 1 and values from 19 up have no case, so they
        // end in the default.
        switch (columnId) {
            case 3: {
                columnId = 16;
                break;
            }
            case 4: {
                columnId = 1;
                break;
            }
            case 5: {
                columnId = 6;
                break;
            }
            case 6: {
                columnId = 13;
                break;
            }
            case 7: {
                columnId = 9;
                break;
            }
            case 8: {
                columnId = 10;
                break;
            }
            case 9: {
                columnId = 14;
                break;
            }
            case 10: {
                columnId = 2;
                break;
            }
            case 11: {
                columnId = 15;
                break;
            }
            case 12: {
                columnId = 12;
                break;
            }
            case 13: {
                columnId = 8;
                break;
            }
            case 14: {
                columnId = 3;
                break;
            }
            case 15: {
                columnId = 7;
                break;
            }
            case 16: {
                columnId = 4;
                break;
            }
            case 17: {
                columnId = 5;
                break;
            }
            case 18: {
                columnId = 11;
                break;
            }

            // 1001 ~ 1016 栏目ID与产品包ID相同
            case 1001:
            // These sixteen labels share one empty body, so IDs 1001 to 1016 are returned
            // unchanged. Adding a label here keeps an ID unchanged rather than folding it to 30.
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016: {
                break;
            }

            // Any product ID not listed, including 2 and negative numbers, becomes CATEGORY_ID_ALL
            // (30).
            default: {
                columnId = CATEGORY_ID_ALL;
                break;
            }
        }

        // The result is always either 30, a category from 1 to 16, or an ID from 1001 to 1016.
        return columnId;
    }

    /**
     * 从栏目到主题映射
     * @param categoryId 栏目ID
     */
    public static int getProductIdByCategoryId(Object categoryId) {
        // The second argument is CATEGORY_ID_ALL (30). Because 30 has no case of its own, the
        // default turns it into product 2, and getColumnIdByProductId(2) gives back 30.
        int productId = CommonUtility.toInteger(categoryId, CATEGORY_ID_ALL);
        // This table is the inverse of the one in getColumnIdByProductId. For example, category 1
        // gives 4 and getColumnIdByProductId(4) gives 1, and every case from 1 to 16 and 1001 to
        // 1016 round-trips the same way.
        switch (productId) {
            case 1001: {
                productId = 1001;
                break;
            }
            case 1002: {
                productId = 1002;
                break;
            }
            case 1003: {
                productId = 1003;
                break;
            }
            case 1004: {
                productId = 1004;
                break;
            }
            case 1005: {
                productId = 1005;
                break;
            }
            case 1006: {
                productId = 1006;
                break;
            }
            case 1007: {
                productId = 1007;
                break;
            }
            case 1008: {
                productId = 1008;
                break;
            }
            case 1009: {
                productId = 1009;
                break;
            }
            case 1010: {
                productId = 1010;
                break;
            }
            case 1011: {
                productId = 1011;
                break;
            }
            case 1012: {
                productId = 1012;
                break;
            }
            case 1013: {
                productId = 1013;
                break;
            }
            case 1014: {
                productId = 1014;
                break;
            }
            case 1015: {
                productId = 1015;
                break;
            }
            case 1016: {
                productId = 1016;
                break;
            }

            // Unlisted categories, such as 17 or 1017, collapse to the whole product package, 2.
            default: {
                productId = PRODUCT_PACKAGE_ID_ALL;
                break;
            }

            // Categories 1 to 16 map to products in the range 3 to 18, and no two categories share
            // a product.
            case 1: {
                productId = 4;
                break;
            }
            case 2: {
                productId = 10;
                break;
            }
            case 3: {
                productId = 14;
                break;
            }
            // Label order in a switch does not affect matching.
            case 5: {
                // Category 5 maps to product 17, and getColumnIdByProductId(17) returns 5.
                productId = 17;
                break;
            }
            case 4: {
                productId = 16;
                break;
            }
            case 6: {
                productId = 5;
                break;
            }
            case 7: {
                productId = 15;
                break;
            }
            case 8: {
                productId = 13;
                break;
            }
            case 9: {
                productId = 7;
                break;
            }
            case 10: {
                productId = 8;
                break;
            }
            case 11: {
                productId = 18;
                break;
            }
            case 12: {
                productId = 12;
                break;
            }
            case 13: {
                productId = 6;
                break;
            }
            case 14: {
                productId = 9;
                break;
            }
            case 15: {
                productId = 11;
                break;
            }

            // Category 16 gives product 3, which getColumnIdByProductId maps back to 16.
            case 16: {
                productId = 3;
                break;
            }
        }

        // The result is 2, a product from 3 to 18, or the unchanged ID from 1001 to 1016.
        return productId;
    }

    /**
     * 栏目Id 转 模块 栏目名称
     */
    public static String getColumnNameByColumnId(Context context, int channelId) {
        // When isHideShowTheme() is true, the caller's channelId is discarded and the app's own
        // category ID is named instead.
        if (AppContext.isHideShowTheme()) {
            // AppContext.getCategoryID is only read when the hide flag is set, so the replacement
            // ID is looked up fresh on each call.
            channelId = AppContext.getCategoryID();
        }

        // Each matching case reads a string resource through the given Context, so the Context
        // must be usable whenever the ID matches a case.
        switch (channelId) {
            case 1: {
                return context.getResources().getString(R.string.theme_name_categoryid_1);
            }

            case 2: {
                return context.getResources().getString(R.string.theme_name_categoryid_2);
            }

            case 3: {
                return context.getResources().getString(R.string.theme_name_categoryid_3);
            }

            case 4: {
                return context.getResources().getString(R.string.theme_name_categoryid_4);
            }

            case 5: {
                return context.getResources().getString(R.string.theme_name_categoryid_5);
            }
            case 6: {
                return context.getResources().getString(R.string.theme_name_categoryid_6);
            }
            case 7: {
                return context.getResources().getString(R.string.theme_name_categoryid_7);
            }
            case 8: {
                return context.getResources().getString(R.string.theme_name_categoryid_8);
            }
            case 9: {
                return context.getResources().getString(R.string.theme_name_categoryid_9);
            }
            case 10: {
                return context.getResources().getString(R.string.theme_name_categoryid_10);
            }
            case 11: {
                return context.getResources().getString(R.string.theme_name_categoryid_11);
            }
            case 12: {
                return context.getResources().getString(R.string.theme_name_categoryid_12);
            }
            case 13: {
                return context.getResources().getString(R.string.theme_name_categoryid_13);
            }
            case 14: {
                return context.getResources().getString(R.string.theme_name_categoryid_14);
            }
            case 15: {
                return context.getResources().getString(R.string.theme_name_categoryid_15);
            }
            case 16: {
                return context.getResources().getString(R.string.theme_name_categoryid_16);
            }
            // Only ten of the 1001 to 1016 IDs have names: 1003, 1006, 1007, 1008, 1012 and 1016
            // have no case and fall through to the empty result.
            case 1001: {
                return context.getResources().getString(R.string.theme_name_categoryid_1001);
            }
            case 1002: {
                return context.getResources().getString(R.string.theme_name_categoryid_1002);
            }
            case 1004: {
                return context.getResources().getString(R.string.theme_name_categoryid_1004);
            }
            case 1005: {
                return context.getResources().getString(R.string.theme_name_categoryid_1005);
            }
            case 1009: {
                return context.getResources().getString(R.string.theme_name_categoryid_1009);
            }
            case 1010: {
                return context.getResources().getString(R.string.theme_name_categoryid_1010);
            }
            case 1011: {
                return context.getResources().getString(R.string.theme_name_categoryid_1011);
            }
            case 1013: {
                return context.getResources().getString(R.string.theme_name_categoryid_1013);
            }
            case 1014: {
                return context.getResources().getString(R.string.theme_name_categoryid_1014);
            }
            case 1015: {
                return context.getResources().getString(R.string.theme_name_categoryid_1015);
            }

        }

        // Unmatched IDs, including the "all" category 30, return an empty string rather than null,
        // so callers can use the result without a null check.
        return "";
    }

}
