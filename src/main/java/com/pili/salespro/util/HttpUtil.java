package com.pili.salespro.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.pili.salespro.AppContext;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

/**
 * Thin static wrapper over OkGo. Each method builds one request against HTTP_URL and returns at
 * once, and the result arrives later through the StringCallback. Apart from getLoginCode and
 * login, every call sends the session value k itself as the Cookie header "K=<k>". Nothing here
 * stores that value, so callers must pass it on each call.
 */
public class HttpUtil {

    private static OkHttpClient sOkHttpClient;
    /**
     * Every endpoint below is built by plain concatenation onto this base with a path starting
     * with "/", so the base must not end with a slash.
     */
    public static final String HTTP_URL = System.getProperty("salespro.http_url", "https://api.lender.example/api");  //正式环境

    /**
     * Must run once before any request method here, because they all go through OkGo.getInstance()
     * and rely on the settings made below.
     */
    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //使用内存保持cookie,app退出后,cookie消失
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        //连接失败时不重试
        builder.retryOnConnectionFailure(false);
        //log打印
        HttpInterceptor loggingInterceptor = new HttpInterceptor(new HttpInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Logged at error level under the tag "http", so the lines appear even when logcat
                // is filtered to errors only.
                Log.e("http", message);
            }
        });
        // Request lines carry the user's data (phone, ids, search terms), so traffic is logged only
        // in a debuggable build. There the OkGo debug(...) call below adds a second log stream
        // under the "OkGo" tag at INFO, so traffic is logged by both.
        boolean debuggable = (AppContext.sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable ? HttpInterceptor.Level.BASIC : HttpInterceptor.Level.NONE);

        // AppContext.sInstance has to be set by this point, since OkGo is initialised with it.
        OkGo.init(AppContext.sInstance);
        // Timeouts are in milliseconds, so each connect, read and write phase waits 60 s.
        // setRetryCount(0): a request that fails or times out is not sent again, since the server
        // may already have carried it out (a payment POST, a cash-out GET); the callback reports
        // the error and the user decides whether to try again. Cache
        // time -1 is OkGo's never-expire value, and it only matters if the cache mode is changed
        // from NO_CACHE.
        OkGo.getInstance()
                .setConnectTimeout(60000)
                .setReadTimeOut(60000)
                .setWriteTimeOut(60000)
                .addInterceptor(loggingInterceptor)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(0);
        if (debuggable) {
            OkGo.getInstance().debug("OkGo", Level.INFO, true);
        }
    }

    /**
     * Cancels every pending OkGo request in the app, not just those of one screen. To stop a
     * single call, cancel by the tag that method sets instead.
     */
    public static void cancel() {
        OkGo.getInstance().cancelAll();
    }

    /**
     * 登录
     * 发送手机验证码
     *
     * @param phone
     */
    public static void getLoginCode(String phone, StringCallback callback) {
        //Get请求
        String url = HTTP_URL + "/sms/send/code";
        // GET params go in the query string, encoded by OkGo. No Cookie header is sent, so this
        // and login are the calls that work before a session exists. The tag lets this request be
        // cancelled on its own.
        OkGo.<String>get(url)
                .params("phone", phone)
                .tag("getLoginCode")
                .execute(callback);
    }

    /**
     * 用户是否可注册、登录
     *
     * @param json
     */
    public static void login(String json, StringCallback callback) {
        String url = HTTP_URL + "/user/app/login";
        // upJson posts the string as the JSON body unchanged. It is not validated here, so
        // malformed JSON only shows up as a server error.
        OkGo.<String>post(url)
                .upJson(json)
                .tag("login")
                .execute(callback);
    }

    /**
     * 用户注册、登录获取信息
     *
     * @param k        cookie
     * @param callback
     */
    public static void getMain(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/home";
        // Java string concatenation turns a null k into the text "K=null", which is sent rather
        // than the header being dropped. Callers must check the session value before calling.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getMain")
                .execute(callback);
    }


    /**
     * 获取工具信息
     *
     * @param id       工具id
     * @param k        cookie
     * @param callback
     */
    public static void getToolInfo(int id, String k, StringCallback callback) {
        // The int id goes straight into the path, so id 7 gives ".../confirm/tool/7". There is no
        // range check, and 0 or negative values are sent as they are.
        String url = HTTP_URL + "/user/app/confirm/tool/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getToolInfo")
                .execute(callback);
    }

    /**
     * 获取文章列表
     *
     * @param id       文章id
     * @param k
     * @param callback
     */
    public static void getArticleList(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/article/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getArticleList")
                .execute(callback);
    }

    /**
     * 首页-个人中心
     *
     * @param k
     * @param callback
     */
    public static void getMy(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/my";
        // The tag here is "getMyInfo", not the method name; cancelling by tag must use that
        // string.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getMyInfo")
                .execute(callback);
    }

    /**
     * 首页-个人中心
     *
     * @param k
     * @param callback
     */
    public static void getInfo(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/user";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getInfo")
                .execute(callback);
    }

    /**
     * 首页-设置用户信息
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setInfo(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/update/user";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setInfo")
                .execute(callback);
    }

    /**
     * 上传头像
     *
     * @param file
     * @param k
     * @param callback
     */
    public static void uploadHead(File file, String k, StringCallback callback) {
        String url = HTTP_URL + "/file/upload/head";
        // A File param makes OkGo send a multipart body with the file under the field name "file".
        // The file must still exist and be readable when the request actually runs, not only when
        // this method is called.
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .params("file", file)
                .tag("uploadHead")
                .execute(callback);
    }


    /**
     * 获取通讯录信息
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void getFriendMail(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/save/book";
        // Despite the get name, this posts the json body to the "save/book" endpoint.
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("getFriendMail")
                .execute(callback);
    }

    /**
     * 获取好友列表
     *
     * @param k
     * @param callback
     */
    public static void getFriendList(String key, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/friend/new";
        // Uses the "/new" path with only the term filter. getNewFriendList uses the plain
        // "/get/friend" path with state fixed at 1.
        OkGo.<String>get(url)
                .params("term", key)
                .headers("Cookie", "K=" + k)
                .tag("getFriendList")
                .execute(callback);
    }

    /**
     * 获取好友详情
     *
     * @param id 好友id
     * @param k
     * @param callback
     */
    public static void getFriendInfo(int id, String k, StringCallback callback) {
        // The trailing "/0" is fixed. For example, id 42 requests ".../get/friend/42/0".
        String url = HTTP_URL + "/user/app/get/friend/" + id + "/" + "0";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getFriendInfo")
                .execute(callback);
    }

    /**
     * 删除好友
     *
     * @param id 好友id
     * @param k
     * @param callback
     */
    public static void deleteFriend(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/delete/friend/" + id;
        // The friend id travels only in the path, as a GET with no body.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("deleteFriend")
                .execute(callback);
    }

    /**
     * 查找好友
     *
     * @param phone    手机号
     * @param k
     * @param callback
     */
    public static void searchFriend(String phone, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/friend/phone";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("phone", phone)
                .tag("searchFriend")
                .execute(callback);
    }

    /**
     * 新好友列表
     *
     * @param key      搜索关键字
     * @param k
     * @param callback
     */
    public static void getNewFriendList(String key, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/friend";
        // state is always 1 here; only term varies between calls.
        OkGo.<String>get(url)
                .params("term", key)
                .params("state", 1)
                .headers("Cookie", "K=" + k)
                .tag("getNewFriendList")
                .execute(callback);
    }

    /**
     * 添加好友
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void addFriend(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/save/friend";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("addFriend")
                .execute(callback);
    }

    /**
     * 通过好友请求
     *
     * @param key
     * @param k
     * @param callback
     */
    public static void setAdoptFriend(String key, String k, StringCallback callback) {
        // key is appended to the path as raw text without URL encoding, so it must not contain
        // "/", "?", "#" or spaces.
        String url = HTTP_URL + "/user/app/update/friend/state/" + key;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("setAdoptFriend")
                .execute(callback);
    }

    /**
     * 设置好友备注
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setFriendRemark(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/update/friend";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("putImage")
                .execute(callback);
    }

    /**
     * 获取会話列表
     *
     * @param k
     * @param callback
     */
    public static void getChatList(String key, String k, StringCallback callback) {
        String url = HTTP_URL + "/chat/app/chat/list";
        OkGo.<String>get(url)
        .params("term",key)
                .headers("Cookie", "K=" + k)
                .tag("getChatList")
                .execute(callback);
    }

    /**
     * 删除会话
     *
     * @param k
     * @param friendId
     * @param callback
     */
    public static void setDeleteChatList(String k,String friendId, StringCallback callback) {
        // friendId is appended raw to the path, as in setAdoptFriend. For example, "12" gives
        // ".../chat/delete/12".
        String url = HTTP_URL + "/chat/app/chat/delete/"+friendId;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("setDeleteChatList")
                .execute(callback);
    }


    /**
     * 获取消息（通过类型）
     *
     * @param k
     * @param friendId
     * @param callback
     */
    public static void getMessage(String k,String friendId, StringCallback callback) {
        // friendId is appended raw, so the same no-encoding rule as setDeleteChatList applies.
        String url = HTTP_URL + "/chat/app/chat/record/"+friendId;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getMessage")
                .execute(callback);
    }


    /**
     * 图片上传
     *
     * @param file
     * @param k
     * @param callback
     */
    public static void putImage(File file, String position, String k, StringCallback callback) {
        // position is appended directly after "chat" with no "/" added. For example, "/1" yields
        // ".../file/upload/chat/1", so the caller supplies any separator.
        String url = HTTP_URL + "/file/upload/chat" + position;
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .params("file", file)
                .tag("putImage")
                .execute(callback);
    }


    /**
     * 选房获取城市信息
     *
     * @param k
     * @param callback
     */
    public static void getCity(String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/cities";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getCity")
                .execute(callback);
    }

    /**
     * 选房获取楼盘名
     *
     * @param city     城市id
     * @param key      搜索关键字
     * @param k
     * @param callback
     */
    public static void getProperty(int city, String key, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/construction";
        // city is sent as a query value together with the search text under "name".
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("city", city)
                .params("name", key)
                .tag("getProperty")
                .execute(callback);
    }

    /**
     * 选房获取楼号
     *
     * @param id       楼盘id
     * @param callback
     */
    public static void getBuilding(int id, String buildingName, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/building";
        // Sends both the id and buildingName. getRoom below sends the same two parameters to its
        // own path.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("id", id)
                .params("buildingName", buildingName)
                .tag("getBuilding")
                .execute(callback);
    }

    /**
     * 选房获取房间号
     *
     * @param id     楼号id
     * @param k
     * @param callback
     */
    public static void getRoom(int id,String buildingName, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/room";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("id", id)
                .params("buildingName", buildingName)
                .tag("getRoom")
                .execute(callback);
    }

    /**
     * 房产估价
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setAssess(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/query/evaluate";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setAssess")
                .execute(callback);
    }

    /**
     * 获取询价历史
     *
     * @param k
     * @param callback
     */
    public static void getHistory(String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/list/history";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getHistory")
                .execute(callback);
    }

    /**
     * 获取评估结果预估费用
     *
     * @param k
     * @param callback
     */
    public static void getCost(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/sys/get/app/cost/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getCost")
                .execute(callback);
    }

    /**
     * 获取评估结果分享信息
     *
     * @param id
     * @param k
     * @param callback
     */
    public static void getHouseShare(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/commission/url/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getHouseShare")
                .execute(callback);
    }

    /**
     * 分享成功加坐席
     *
     * @param id
     * @param k
     * @param callback
     */
    public static void setShare(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/share/result/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("setShare")
                .execute(callback);
    }

    /**
     * 获取房产估价结果
     *
     * @param id
     * @param k
     * @param callback
     */
    public static void getAssessInfo(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/assess/house/app/get/assess/detail/" + id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getAssessInfo")
                .execute(callback);
    }

    /**
     * 获取客户
     *
     * @param term
     * @param k
     * @param callback
     */
    public static void getCustomer(String term, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/customer";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("term", term)
                .tag("getCustomer")
                .execute(callback);
    }

    /**
     * 客户分享记录
     *
     * @param id
     * @param k
     * @param callback
     */
    public static void getCustomerInfoShare(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/business/order/app/get/promotion/list";
        // The customer id is sent under the name "clientId", as in getCustomerInfoEnter.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("clientId", id)
                .tag("getCustomerInfoShare")
                .execute(callback);
    }

    /**
     * 客户进件记录
     *
     * @param id
     * @param k
     * @param callback
     */
    public static void getCustomerInfoEnter(int id, String k, StringCallback callback) {
        String url = HTTP_URL + "/business/order/app/get/application/list";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("clientId", id)
                .tag("getCustomerInfoEnter")
                .execute(callback);
    }


    /**
     * 获取进件ID
     *
     * @param promotionId
     * @param k
     * @param callback
     */
    public static void goEnter(int promotionId, String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/get/entry/json/promotion";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("promotionId", promotionId)
                .tag("goEnter")
                .execute(callback);
    }

    /**
     * 是否预约客户
     *
     * @param json     ##预约
     * @param k
     * @param callback
     */
    public static void getBookCustomer(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/book/customer";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("getBookCustomer")
                .execute(callback);
    }

    /**
     * 添加客户
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setAddCustomer(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/add/customer";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setAddCustomer")
                .execute(callback);
    }

    /**
     * 添加客户（多个）
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setAddCustomerList(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/add/customer/list";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setAddCustomerList")
                .execute(callback);
    }

    /**
     * 获取绑卡配置
     *
     * @param k
     * @param callback
     */
    public static void getCard(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/card";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getCard")
                .execute(callback);
    }

    /**
     * 银行绑卡
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setCard(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/set/card";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setCard")
                .execute(callback);
    }

    /**
     * 实名认证
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setAttestation(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/real/name";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setAttestation")
                .execute(callback);
    }

    /**
     * 获取实名认证信息
     *
     * @param k
     * @param callback
     */
    public static void getAttestation(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/real";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getAttestation")
                .execute(callback);
    }

    /**
     * 获取钱包信息
     *
     * @param k
     * @param callback
     */
    public static void getAccount(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/account";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getAccount")
                .execute(callback);
    }

    /**
     * 获取账户流水
     * @param k
     * @param callback
     */
    public static void getBill(int subtypes, int year, int month, int index, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/bill";
        // All four values go into the query as given, with no range check. For example, month 13
        // or index -1 would be sent unchanged.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("subtypes", subtypes)
                .params("year", year)
                .params("month", month)
                .params("index", index)
                .tag("getBill")
                .execute(callback);
    }

    /**
     * 获取银行列表
     *
     * @param k
     * @param callback
     */
    public static void getBank(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/bank/code";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getBank")
                .execute(callback);
    }

    /**
     * 上传身份证照片
     *
     * @param file
     * @param k
     * @param callback
     */
    public static void uploadIDCard(File file, String k, StringCallback callback) {
        String url = HTTP_URL + "/file/upload/IDCard";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .params("file", file)
                .tag("uploadIDCard")
                .execute(callback);
    }

    /**
     * 上传银行卡照片
     *
     * @param file
     * @param k
     * @param callback
     */
    public static void uploadBankCard(File file, String k, StringCallback callback) {
        String url = HTTP_URL + "/file/upload/BankCard";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .params("file", file)
                .tag("uploadBankCard")
                .execute(callback);
    }

    /**
     * 上传房产证
     *
     * @param file
     * @param k
     * @param callback
     */
    public static void uploadAssessImage(File file, String k, StringCallback callback) {
        String url = HTTP_URL + "/file/upload/assess";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .params("file", file)
                .tag("uploadAssessImage")
                .execute(callback);
    }

    /**
     * 银行卡信息录入
     *
     * @param json
     * @param k
     * @param callback
     */
    public static void setBankCard(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/add/bank";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setBankCard")
                .execute(callback);
    }

    /**
     * 获取征信信息结构json
     *
     * @param k
     * @param callback
     */
    public static void getCreditScreen(String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/get/json";
        // Types 1 and 2 share this one endpoint: 1 asks for the credit structure here, and 2 for
        // the housing structure in getHousingScreen.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("type", 1)
                .tag("getCreditScreen")
                .execute(callback);
    }

    /**
     * 获取房产信息结构json
     *
     * @param k
     * @param callback
     */
    public static void getHousingScreen(String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/get/json";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("type", 2)
                .tag("getHousingScreen")
                .execute(callback);
    }

    /**
     * 获取签到天数
     * @param k
     * @param callback
     */
    public static void getSign(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/check";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getSign")
                .execute(callback);
    }

    /**
     * 签到
     * @param k
     * @param callback
     */
    public static void setSign(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/check";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("setSign")
                .execute(callback);
    }

    /**
     * 获取同事人员信息
     * @param k
     * @param callback
     */
    public static void getContacts(String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/contacts";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getContacts")
                .execute(callback);
    }

    /**
     * 获取企业列表
     * @param k
     * @param callback
     */
    public static void getEnterprise(String k, StringCallback callback) {
        String url = HTTP_URL + "/enp/get/app/enp/list";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getEnterprise")
                .execute(callback);
    }

    /**
     * 费用说明页面-付钱
     * @param json
     * @param k
     * @param callback
     */
    public static void setPay(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/pay";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setPay")
                .execute(callback);
    }

    /**
     * 通讯录同步
     * @param json
     * @param k
     * @param callback
     */
    public static void searchsSync(String json, String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/synchronous";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("searchsSync")
                .execute(callback);
    }

    /////////////////////分享模块/////////////////////


    /**
     * 获取产品列表
     * @param tyoe 类型
     * @param id   企业id
     * @param commission 最低佣金
     * @param index 页码
     * @param k
     * @param callback
     */
    public static void getProduct(int tyoe,int id,int commission,int index, String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/list";
        // tyoe is sent as "type" and id as "enpId". All four filters are always sent, so a caller
        // cannot leave one out through this method.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("type",tyoe)
                .params("enpId",id)
                .params("commission",commission)
                .params("index",index)
                .tag("getProduct")
                .execute(callback);
    }

    /**
     * 获取分享产品信息
     * @param id 产品id
     * @param k
     * @param callback
     */
    public static void getProductInfo(int id,  String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/get/"+id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getProductInfo")
                .execute(callback);
    }

    /**
     * 设置产品关注
     * @param k
     * @param callback
     */
    public static void setAttention(String json,  String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/user/attention ";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setAttention")
                .execute(callback);
    }

    /**
     * 获取产品分享链接
     * @param id 产品id
     * @param k
     * @param callback
     */
    public static void getProductUrl(int id,  String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/share/url";
        // The product id goes in the query as "id" here, while getProductInfo puts it in the path.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("id",id)
                .tag("getProductUrl")
                .execute(callback);
    }

    /**
     * 产品进件信息获取
     * @param productId
     * @param k
     * @param callback
     */
    public static void getEnterProductJson(int productId,  String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/get/application/json";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("productId",productId)
                .tag("getEnterProductJson")
                .execute(callback);
    }

    /**
     * 获取门店列表
     * @param productId
     * @param k
     * @param callback
     */
    public static void getStore(int productId,  String k, StringCallback callback) {
        String url = HTTP_URL + "/product/app/get/store/product";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("productId",productId)
                .tag("getStore")
                .execute(callback);
    }

    /**
     * 获取产品经理
     * @param storeId
     * @param k
     * @param callback
     */
    public static void getManager(int storeId,  String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/store/risk";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("storeId",storeId)
                .tag("getManager")
                .execute(callback);
    }

    /**
     * 进件
     * @param json
     * @param k
     * @param callback
     */
    public static void saveEnter(String json,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/save";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("saveEnter")
                .execute(callback);
    }

    /**
     * 获取订单详情
     * @param id
     * @param k
     * @param callback
     */
    public static void getOrderInfo(int id,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/get/"+id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getOrderInfo")
                .execute(callback);
    }

    /**
     * 获取订单列表
     * @param state
     * @param k
     * @param callback
     */
    public static void getOrder(int state,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/list";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("state",state)
                .tag("getOrder")
                .execute(callback);
    }

    /**
     * 撤回进件
     * @param id
     * @param k
     * @param callback
     */
    public static void revokeOrder(int id,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/order/app/withdrawal";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("id",id)
                .tag("revokeOrder")
                .execute(callback);
    }

    /**
     * 智能匹配提交
     * @param json
     * @param k
     * @param callback
     */
    public static void submitCredit(String json,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/intelligent/screen";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("submitCredit")
                .execute(callback);
    }

    /**
     * 维护智能匹配客户
     * @param json
     * @param k
     * @param callback
     */
    public static void saveIntelligent(String json,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/save/intelligent/screen/user";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("saveIntelligent")
                .execute(callback);
    }

    /**
     * 获取智能匹配列表
     * @param index
     * @param k
     * @param callback
     */
    public static void getMatching(int index,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/intelligent/screen/list";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("index",index)
                .tag("getMatching")
                .execute(callback);
    }

    /**
     * 获取智能匹配产品列表
     * @param id
     * @param k
     * @param callback
     */
    public static void getMatchingInfo(int id,  String k, StringCallback callback) {
        String url = HTTP_URL + "/business/entry/app/intelligent/screen/product/list/"+id;
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getMatchingInfo")
                .execute(callback);
    }


    /**
     * 获取收藏
     * @param k
     * @param callback
     */
    public static void getCollect( String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/get/my/attention";
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .tag("getCollect")
                .execute(callback);
    }

    /**
     * 根据关注表id删除关注
     * @param json
     * @param k
     * @param callback
     */
    public static void setCollect(String json,  String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/delete/my/attention";
        OkGo.<String>post(url)
                .headers("Cookie", "K=" + k)
                .upJson(json)
                .tag("setCollect")
                .execute(callback);
    }

    /**
     * 消息已读
     * @param cid 消息id
     * @param k
     * @param callback
     */
    public static void setRead(int cid,  String k, StringCallback callback) {
        String url = HTTP_URL + "/user/app/read/customer";
        // The message id is sent as the query value "cid".
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("cid",cid)
                .tag("setRead")
                .execute(callback);
    }


    /**
     * 发起提现
     * @param amount 金额
     * @param k
     * @param callback
     */
    public static void getCashOut(String amount,  String k, StringCallback callback) {
        String url = HTTP_URL + "/user/ww";
        // amount is a String sent verbatim in the query of a GET. No number formatting or check
        // happens here, so the caller decides its format, for example "100.50". The tag is
        // "CashOut", not the method name.
        OkGo.<String>get(url)
                .headers("Cookie", "K=" + k)
                .params("amount",amount)
                .tag("CashOut")
                .execute(callback);
    }
}
