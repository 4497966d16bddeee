/*
 * Persists small pieces of app state in one SharedPreferences file and builds image, crop and
 * QR-code URLs against fixed server bases. Every preference accessor reopens the store named
 * GlobalConst.PREFERENCE_NAME in private mode, so any setter here is seen by any later getter, and
 * all writes go through commit(). Values that are JSON or lists (the per-user id list, notice
 * info, block menu) are stored as raw strings and parsed only when read, with fastjson or a split
 * on ';'. The URL builders are pure string formatting: getUserBannerCrop chains getUserBannerURL
 * into getImgCrop, and the refresh variants append a ts query value from
 * MyUtil.getTodayTimestamp().
 */
package com.elvorio.wsy;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.selrivo.ConfigInfo;
import org.selrivo.MyUtil;

/**
 * Stateless static helpers; the only shared state is the preferences file and the two directories
 * named in GlobalConst.
 */
public class UtilsMe {

    /**
     * Call before anything reads or writes under GlobalConst.CACHE_DIR or GlobalConst.DIR_TEMP,
     * such as the files named by getGonggaoFilePath.
     */
    public static void initStorage() {
        File dir = new File(GlobalConst.CACHE_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last path segment and its boolean result is ignored, so a
            // missing parent leaves the directory uncreated without any error.
            dir.mkdir();
        }

        File dir_temp = new File(GlobalConst.DIR_TEMP);
        if (!dir_temp.exists()) {
            dir_temp.mkdir();
        }
    }

    public static void setScreenW(Context context, int nW) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("my_screen_w_", nW);
        editor.commit();
    }

    public static int getScreenW(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 until setScreenW has run; a 0 width makes getImgCrop(url, w, h) return the URL
        // uncropped.
        return _pref.getInt("my_screen_w_", 0);
    }

    public static void setScreenH(Context context, int nH) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("my_screen_h_", nH);
        editor.commit();
    }

    public static int getScreenH(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Same default of 0 as the width, with the same effect on getImgCrop.
        return _pref.getInt("my_screen_h_", 0);
    }

    public static String getSex(Context context, int nType) {
        // Only 0 and 1 are mapped to label resources; any other value yields an empty string
        // rather than a label.
        if (nType == 0) {
            return context.getResources().getString(R.string.label_nv);
        } else if (nType == 1) {
            return context.getResources().getString(R.string.label_nan);
        }

        return "";
    }

    public static String getMarryState(Context context, int nType) {
        // Values other than 1 and 2, including negatives, fall back to label_baomi, the same label
        // as 0.
        if (nType == 0) {
            return context.getResources().getString(R.string.label_baomi);
        } else if (nType == 1) {
            return context.getResources().getString(R.string.label_danshen);
        } else if (nType == 2) {
            return context.getResources().getString(R.string.label_yihun);
        }

        return context.getResources().getString(R.string.label_baomi);
    }

    /**
     * Keeps a JSON array of ids under one key: bAdd true inserts m_lIdx only if absent, false
     * removes its first match. Example: stored "[5,9]", add 9 leaves "[5,9]", add 3 gives
     * "[5,9,3]", then remove 5 gives "[9,3]".
     */
    public static void setMiantimoshiYonghu(Context context, long m_lIdx, boolean bAdd) {
        try {
            SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
            // An absent key reads as "[]", so the first add starts from an empty array.
            String strJsonUserList = _pref.getString("_miantiimoshi_user_list", "[]");

            JSONArray jArrUser = (JSONArray)JSONArray.parse(strJsonUserList);
            if (bAdd) {
                boolean bHave = false;
                // Duplicate check keeps each id at most once, which is why the remove branch can
                // stop after its first hit.
                for (int i=0; i<jArrUser.size(); i++) {
                    if (m_lIdx == jArrUser.getLongValue(i)) {
                        bHave = true;
                        break;
                    }
                }
                if (false == bHave) {
                    jArrUser.add(m_lIdx);
                }

            } else {
                for (int i=0; i<jArrUser.size(); i++) {
                    if (m_lIdx == jArrUser.getLongValue(i)) {
                        // Breaking right after remove(i) avoids continuing the loop over shifted
                        // indexes.
                        jArrUser.remove(i);
                        break;
                    }
                }
            }

            // The whole array is rewritten on every call, even when an add found the id already
            // present.
            SharedPreferences.Editor editor = _pref.edit();
            editor.putString("_miantiimoshi_user_list", jArrUser.toJSONString());
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the same list that setMiantimoshiYonghu writes; returns true only when m_lIdx is in
     * it, and false when the list is empty, missing or unparsable.
     */
    public static boolean isSetMiantiFalseByUserIdx(Context context, long m_lIdx) {
        try {
            SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
            String strJsonUserList = _pref.getString("_miantiimoshi_user_list", "[]");

            JSONArray jArrUser = (JSONArray)JSONArray.parse(strJsonUserList);
            for (int i=0; i<jArrUser.size(); i++) {
                if (m_lIdx == jArrUser.getLongValue(i)) {
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static String getImgUrl(String strFile) {
        // Any string already containing an http or https scheme anywhere is returned as is;
        // otherwise it is treated as a path relative to the resources base. Example: "a/b.png"
        // becomes the base followed by "a/b.png".
        if (strFile.indexOf("http://") < 0 && strFile.indexOf("https://") < 0) {
            return String.format("%s%s", "http://app.example:80/YAChatManage/resources/", strFile);
        }

        return strFile;
    }

    public static String getImgCrop(String strImgUrl, int nW, int nH) {
        // A zero width or height, as from unset screen preferences, skips the crop service and
        // returns the input URL.
        if (0 == nW || 0 == nH) {
            return strImgUrl;
        }

        // The source URL is placed into the query string exactly as given.
        return String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, nW, nH);
    }

    /**
     * Maps a size constant to a square crop, e.g. GlobalConst.IMG_100 gives w=100&h=100; a type
     * matching none of the five constants returns strImgUrl unchanged.
     */
    public static String getImgCrop(String strImgUrl, int nType) {
        if (GlobalConst.IMG_100 == nType) {
            strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 100, 100);

        } else if (GlobalConst.IMG_150 == nType) {
            strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 150, 150);

        } else if (nType == GlobalConst.IMG_200) {
            strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 200, 200);

        } else if (GlobalConst.IMG_50 == nType) {
            strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 50, 50);

        } else if (nType == GlobalConst.IMG_80) {
            strImgUrl = String.format("%s?url=%s&w=%d&h=%d", "http://app.example:80/YAChatManage/clientAPI/getCropImage", strImgUrl, 80, 80);

        }

        return strImgUrl;
    }

    public static boolean isLogin(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to false when setIsLogin has never been called.
        return _pref.getBoolean("user_is_login", false);
    }

    public static void setIsLogin(Context context, boolean bFlag) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putBoolean("user_is_login", bFlag);
        editor.commit();
    }

    public static int getPinTaiMsgCount(Context context, long userId) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The key is the prefix plus the decimal user id, e.g. userId 42 gives
        // "pingtai_msg_count42", so each user has a separate count.
        return _pref.getInt("pingtai_msg_count" + userId, 0);
    }

    public static void setPinTaiMsgCount(Context context, long userId, int count) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("pingtai_msg_count" + userId, count);
        editor.commit();
    }

    public static String getPinTaiMsgContent(Context context, long userId) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Per-user key built like the count key; unset content reads as an empty string.
        return _pref.getString("pingtai_msg_content" + userId, "");
    }

    public static void setPinTaiMsgContent(Context context, long userId, String content) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("pingtai_msg_content" + userId, content);
        editor.commit();
    }

    /**
     * Without refresh the URL is stable for a given id; with refresh a ts parameter from
     * MyUtil.getTodayTimestamp() is appended to the same path.
     */
    public static String getUserImg(long lUserIdx, boolean bRefresh) {
        if (false == bRefresh) {
            return String.format("%suploads/user/%s/photo.png", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
        }

        long timestamp = MyUtil.getTodayTimestamp();
        return String.format("%suploads/user/%s/photo.png?ts=%s", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
    }

    /**
     * Same pattern as getUserImg but under the manager folder and a .jpg file name.
     */
    public static String getAdminImg(long lAdminIdx, boolean bRefresh) {
        if (false == bRefresh) {
            return String.format("%suploads/manager/%s/portrait.jpg", "http://app.example:80/YAChatManage/resources/", "" + lAdminIdx);
        }

        long timestamp = MyUtil.getTodayTimestamp();
        return String.format("%suploads/manager/%s/portrait.jpg?ts=%s", "http://app.example:80/YAChatManage/resources/", "" + lAdminIdx, "" + timestamp);
    }

    /**
     * Same pattern as getUserImg with the photo_raw.png file name.
     */
    public static String getUserImgRaw(long lUserIdx, boolean bRefresh) {
        if (false == bRefresh) {
            return String.format("%suploads/user/%s/photo_raw.png", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
        }

        long timestamp = MyUtil.getTodayTimestamp();
        return String.format("%suploads/user/%s/photo_raw.png?ts=%s", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
    }

    public static String getUserBannerURL(long lUserIdx, String strFilename) {
        // Relative file names go under the user's portrait folder; absolute http or https names
        // pass through unchanged.
        if (strFilename.indexOf("http://") < 0 && strFilename.indexOf("https://") < 0) {
            return String.format("%suploads/user/%s/portrait/%s",
                    "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, strFilename);
        }

        return strFilename;
    }

    public static String getUserBannerCrop(long lUserIdx, String strFilename) {
        String strCur = getUserBannerURL(lUserIdx, strFilename);
        // Always requests a 750 by 410 crop of the resolved banner URL, so this path never hits
        // the zero-size shortcut in getImgCrop.
        return getImgCrop(strCur, 750, 410);
    }

    /**
     * Same stable-versus-ts pattern as getUserImg, for photo_action.png.
     */
    public static String getUserPengyouquanBannerUrl(long lUserIdx, boolean bRefresh) {
        if (false == bRefresh) {
            return String.format("%suploads/user/%s/photo_action.png", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx);
        }

        long timestamp = MyUtil.getTodayTimestamp();
        return String.format("%suploads/user/%s/photo_action.png?ts=%s", "http://app.example:80/YAChatManage/resources/", "" + lUserIdx, "" + timestamp);
    }

    public static String getGroupImg(long lGroupIdx, int nType, boolean bRefresh) {
        if (false == bRefresh) {
            // nType becomes part of the folder name, e.g. nType 2 and group 7 give
            // uploads/group2/group7.png under the resources base.
            return String.format("%suploads/group%d/group%s.png", "http://app.example:80/YAChatManage/resources/", nType, "" + lGroupIdx);
        }

        long timestamp = MyUtil.getTodayTimestamp();
        return String.format("%suploads/group%d/group%s.png?ts=%s", "http://app.example:80/YAChatManage/resources/", nType, "" + lGroupIdx, "" + timestamp);
    }

    /**
     * Includes ConfigInfo.platformId as read at call time, along with the kind and the id as
     * decimal text.
     */
    public static String getQrcodeUrl(int nKind, long lIdx) {
        return String.format("%scheckQRCodeUrl?platformId=%s&kind=%d&idx=%s",
                "http://app.example:80/YAChatManage/clientAPI/",
                ConfigInfo.platformId,
                nKind,
                "" + lIdx);
    }

    // 平台 Admin Idx
    public static void setPingtaiAdminIdx(Context context, long lIdx) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong("pingtai_admin_idx", lIdx);
        editor.commit();
    }

    public static long getPingtaiAdminIdx(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no id has been stored.
        return _pref.getLong("pingtai_admin_idx", 0);
    }

    // 平台 OldAdminIdx
    public static void setPingtaiOldAdminIdx(Context context, long lIdx) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong("pingtai_old_admin_idx", lIdx);
        editor.commit();
    }

    public static long getPingtaiOldAdminIdx(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Stored under its own key, so setting the current admin id does not change this value.
        return _pref.getLong("pingtai_old_admin_idx", 0);
    }

    // 平台 Info
    public static void setTabInfoJObj(Context context, String strInfo) {
        // Only this setter ignores a null argument, leaving the previous value in place.
        if (null != strInfo) {
            SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = _pref.edit();
            editor.putString("tab_info_jsonobj_info", strInfo);
            editor.commit();
        }
    }

    public static String getTabInfoJObj(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to "{}" when nothing has been stored.
        return _pref.getString("tab_info_jsonobj_info", "{}");
    }

    public static void setGonggaoInfoJArr(Context context, String strInfo) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("gonggao_info_json_info", strInfo);
        editor.commit();
    }

    public static String getGonggaoInfoJArr(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to "{}", which getGonggaoImgUrl treats as no notice.
        return _pref.getString("gonggao_info_json_info", "{}");
    }

    /**
     * Resolves the stored notice's filePath through getImgUrl; returns "" for an empty or "{}"
     * record, for unparsable JSON, and when filePath is absent, since the null then makes
     * getImgUrl throw and the catch swallows it.
     */
    public static String getGonggaoImgUrl(Context context) {
        try {
            String strJsonInfo = getGonggaoInfoJArr(context);
            if (strJsonInfo.equals("") || strJsonInfo.equals("{}")) {
                return "";
            }

            String strImgUrl = JSONObject.parseObject(strJsonInfo).getString("filePath");
            strImgUrl = getImgUrl(strImgUrl);
            return strImgUrl;

        } catch (Exception ex) {}

        return "";
    }

    /**
     * GlobalConst.DIR_TEMP is joined without a separator, so it must already end with one for
     * these paths to land inside that directory.
     */
    public static String getGonggaoFilePath(boolean bLoading) {
        if (bLoading) {
            return String.format("%s%s", GlobalConst.DIR_TEMP, "gonggao_loading.jpg");
        }

        return String.format("%s%s", GlobalConst.DIR_TEMP, "gonggao.jpg");
    }

    // 平台  BlockMenu
    public static void setBlockMenu(Context context, String strInfo) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("block_menu_info_json_info", strInfo);
        editor.commit();
    }

    public static String getBlockMenu(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The value is read by isBlockUrl as a ';'-separated list, despite the "{}" default.
        return _pref.getString("block_menu_info_json_info", "{}");
    }

    // 平台 AppData
    public static void setAppData(Context context, String strInfo) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("appdata_json_info", strInfo);
        editor.commit();
    }

    public static String getAppData(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Unlike the other JSON getters here, an unset value reads as an empty string.
        return _pref.getString("appdata_json_info", "");
    }

    /**
     * Returns true when strUrl contains any non-empty, trimmed entry of the stored block menu as a
     * substring. Example: menu "ads; track ;" yields "ads", "track" and "", the empty token is
     * skipped, and a URL containing "track" is blocked.
     */
    public static boolean isBlockUrl(Context context, String strUrl) {
        try {
            String strBlockMenu = getBlockMenu(context);

            String[] lstBlockMenu = strBlockMenu.split(";");
            for (int i=0; i<lstBlockMenu.length; i++) {
                String strBlock = lstBlockMenu[i].trim();
                if (strBlock.length() > 0 && strUrl.contains(strBlock)) {
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    // 新朋友  Badge
    public static void setXinpengyouBadge(Context context, int nCnt) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("xinpengyou_badge_cnt", nCnt);
        editor.commit();
    }

    public static int getXinpengyouBadge(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count has been stored.
        return _pref.getInt("xinpengyou_badge_cnt", 0);
    }

    // 朋友圈  Badge
    public static void setPengyouquanBadge(Context context, int nCnt) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("pengyouquan_badge_cnt", nCnt);
        editor.commit();
    }

    public static int getPengyouquanBadge(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count has been stored.
        return _pref.getInt("pengyouquan_badge_cnt", 0);
    }

    // 发现  Badge
    public static void setFaxianBadge(Context context, int nCnt) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt("faxian_badge_cnt", nCnt);
        editor.commit();
    }

    public static int getFaxianBadge(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count has been stored.
        return _pref.getInt("faxian_badge_cnt", 0);
    }

    // Language
    public static void setLanguage(Context context, String strInfo) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("_app_language", strInfo);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Falls back to "zh" until setLanguage has stored a value.
        return _pref.getString("_app_language", "zh");
    }

    // 搜页
    public static void setSouyePageUrl(Context context, String strInfo) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString("souye_page_url", strInfo);
        editor.commit();
    }

    public static String getSouyePageUrl(Context context) {
        SharedPreferences _pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string until a page URL has been stored.
        return _pref.getString("souye_page_url", "");
    }
}
