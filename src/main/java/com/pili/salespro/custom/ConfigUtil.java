/*
 * Shared string constants. Most are keys naming stored user fields, customer fields and a guide
 * flag, so every reader and writer of a stored value agrees on its name.
 */
package com.pili.salespro.custom;

/**
 * 基础配置类
 */

public class ConfigUtil {
    /**
     * 保存token
     */
    public static final String USER_TOKEN = "user_token";
    /**
     * 用户名
     */
    public static final String USER_NAME = "user_name";
    /**
     * 用户头像
     */
    public static final String USER_AVATAR = "user_avatar";

    /**
     * 用户联系方式
     */
    public static final String USER_PHONE = "user_phone";
    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
    /**
     * This one is shown text, a network-error message, rather than a storage key.
     */
    public static final String NET_TXT = "网络异常";
    //客户地址
    public static final String ADDRESS = "address";
    //客户名称
    public static final String COMPANY = "company";
    //邮箱
    public static final String MAILBOX = "mailbox";
    //电话
    public static final String PHONE = "phone";
    //职位
    public static final String POSITION = "position";

    //是否引导
    public static final String NEED_GUIDE ="need_guide";
}
