/*
 * Fixed strings that NorlaRia puts on the payment selection intent: extra names, the currency,
 * Alipay settings and custom parameter keys.
 */
package com.norlaria;

public class Constants {

    /* --> Brick project parameters <-- */

    public static final String BRICK_PUBLIC_KEY = "BrickPublic";
    /**
     * These two are used as intent extra names for the Brick keys, not as the key values.
     */
    public static final String BRICK_PRIVATE_KEY = "BrickPrivate";

    public static final String CURRENCY = "CNY";

    /**
     * Empty by default. NorlaRia copies it into mEmail when the class loads.
     */
    public static final String EMAIL = "";

    /**
     * Copied field by field into the alipay Bundle of the payment intent.
     */
    public static final class ALIPAY {
        public static final String IT_B_PAY = "30m";
        public static final String PAYMENT_TYPE = "1";
        public static final String FOREX_BIZ = "FP";
        public static final String APPENV = "system=android^version=3.0.1.2";
        public static final String APP_ID = "external";
    }

    /**
     * Keys of the customParameters Bundle.
     */
    public static final String CUSTOM_OS_FLAG = "osFlag";
    public static final String CUSTOM_PACKAGE_NAME = "packageName";
    public static final String CUSTOM_USER_ID = "userId";
    public static final String CUSTOM_HISTORY = "history[registration_date]";
    public static final String GOODS_ID = "goodsId";
    public static final String AMOUNT = "Amount";

}
