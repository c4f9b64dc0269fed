/*
 * Holds shared constant strings: the web service base URL, the server timestamp pattern, marker
 * strings and page links.
 */
package com.bellaro.mediapunjab.utils;

public class GlobalConstant
{
    /**
     * Ends with action=, so callers append an action name to form a request URL.
     */
    public static final String URL =  "http://www.newsportal.example/api/v1/services/index.php?action=";
    public static final String Server_format = "yyyy-MM-dd HH:mm:ss";

    /**
     * GlobalUtils shows the bundled logo drawable for any image URL containing this text.
     */
    public static final String MEDIAPUNJAB_LOGO = "media_logo";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String URL_supplementryPage = "http://www.newsportal.example/supplement.php";
    public static final String URL_supplementry_to_share = "http://www.newsportal.example/submenu.php?id=13";
    public static final String URL_reporterspage = "http://www.newsportal.example/reporter.php";
    public static final String URL_staffPage = "http://www.newsportal.example/staff.php";

    public static final String google_app_link = "google_app_link";

}
