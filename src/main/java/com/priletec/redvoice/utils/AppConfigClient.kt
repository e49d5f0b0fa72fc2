/*
 * Caches login and menu data that arrive as JSON strings: each raw string is kept in one
 * RsDataStorage file and parsed into an in-memory OAUser and menu lists. The save methods write
 * the raw string (menu saves also write a timestamp) and then re-parse it at once. Getters
 * re-parse from storage when their in-memory copy is empty, so the data outlives the process.
 * Relative icon and link paths become absolute through UrlSplicingUtils, with the host picked per
 * menu type. clearAll wipes both storage and memory.
 */
package com.priletec.redvoice.utils

import android.text.TextUtils
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.ui.login.UserMenuBean
import com.priletec.redvoice.ui.login.VwUserMenuBean
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.datastorage.RsDataStorage
import com.dorlevik.rssdk.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * @description 配置文件管理工具
 */
class AppConfigClient {
    /**
     * As a secondary constructor with no primary one, its body runs after every property
     * initializer below, so mRsDataStorage and the lists already exist when they are loaded here.
     */
    private constructor() {
        RsLog.d("init.")
        initUserInfo()
        initAllMenuList()
        initPersonalMenuList()
    }

    companion object {
        /**
         * 单例
         */
        private val instance: AppConfigClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AppConfigClient() }

        fun getAppConfigClient(): AppConfigClient {
            return instance
        }

        /**
         * Without this name, the property getter would compile to getAppConfigClient() and clash
         * on the JVM with the function above.
         */
        @get:JvmName("appConfigClient")
        val appConfigClient: AppConfigClient get() = instance
    }

    /**
     * KEY_TIME is appended to the menu keys, e.g. "menu_data_all" + "_time" gives
     * "menu_data_all_time".
     */
    private val FILE_NAME = "app_config";//存储文件的名字
    private val LOGIN_DATE = "login_data";//登录信息
    private val MENU_DATE_PERSONAL = "menu_data_personal";//首页-个人定制菜单
    private val MENU_DATE_ALL = "menu_data_all";//接口中的所有菜单
    private val KEY_TIME = "_time";//时间 保存请求已加载时对应的时间

    private val mRsDataStorage = RsDataStorage(FILE_NAME);

    private val mOAUser: OAUser = OAUser();//全局用户信息
    private val mAllMenuList = ArrayList<UserMenuBean>();
    private val mPersonalMenuList = ArrayList<UserMenuBean>();//首页-个人定制菜单
    private val mVwMeMenuList = ArrayList<VwUserMenuBean>();//VW_我的菜单

    /**
     * Filled from the stored login result in initUserInfo or by setServerTime; reset to "" by
     * clearAll.
     */
    private var serverTime: String = ""


    fun getServerTime(): String {
        return serverTime;
    }

    fun setServerTime(_serverTime: String) {
        serverTime = _serverTime;
    }

    fun getOAUser(): OAUser {
        // An empty userId is taken to mean not loaded, so every call re-reads LOGIN_DATE until a
        // user with an id is stored.
        if (mOAUser.userId.isEmpty()) {
            initUserInfo()
        }
        return mOAUser
    }

    // Kotlin 调用方的属性写法
    val oAUser: OAUser @JvmName("oAUser") get() = getOAUser()
    val oaUser: OAUser get() = getOAUser()
    val userId: String @JvmName("userId") get() = getUserId()
    val imUserId: String @JvmName("imUserId") get() = getImUserId()
    val rootId: String @JvmName("rootId") get() = getRootId()
    val allMenuList: ArrayList<UserMenuBean> @JvmName("allMenuList") get() = getAllMenuList()

    /**
     * 获取用户ID
     */
    fun getUserId(): String {
        // Reads the field directly, with none of the reload that getOAUser does.
        return mOAUser.userId
    }

    /**
     * 获取IM用户ID
     */
    fun getImUserId(): String {
        // Reads the same userId field as getUserId; initUserInfo parses no separate IM id.
        return mOAUser.userId
    }

    /**
     * 获取所有菜单
     */
    fun getAllMenuList(): ArrayList<UserMenuBean> {
        RsLog.d("getAllMenuList().")
        // If storage also holds no menu data, the list stays empty and each call parses storage
        // again.
        if (mAllMenuList.isEmpty()) {
            initAllMenuList()
        }
        return mAllMenuList
    }

    /**
     * 获取首页个人定制菜单
     */
    val personalMenuList: ArrayList<UserMenuBean> get() {
        // A property only, with no getPersonalMenuList() function; it reloads from storage when
        // empty, as getAllMenuList does.
        RsLog.d("getPersonalMenuList().")
        if (mPersonalMenuList.isEmpty()) {
            initPersonalMenuList()
        }
        return mPersonalMenuList
    }

    /**
     * 按菜单ID查找菜单
     */
    fun hasMenu(menuId: String): UserMenuBean? {
        // Scans mAllMenuList as currently held, without the reload in getAllMenuList; forEach is
        // inline, so the return leaves hasMenu with the first match, and null means no id matched.
        mAllMenuList.forEach {
            if (menuId == it.id) {
                return it
            }
        }
        return null
    }

    fun clearAll() {
        RsLog.d("clearAll.")
        // Storage is cleared as well as memory, so later getters find nothing to reload.
        mRsDataStorage.clearAll()
        mOAUser.clearAll()
        mAllMenuList.clear()
        mPersonalMenuList.clear()
        mVwMeMenuList.clear()
        serverTime = ""
    }

    /**
     * 获取用户信息(登录信息--> result)
     */
    private fun initUserInfo() {
        RsLog.d("initUserInfo.")
        val loginInfo: String = mRsDataStorage.decodeString(LOGIN_DATE)
        // The login string is expected as {"result":{...}}; without a result object the fields of
        // mOAUser keep their current values.
        val loginResultObj: JSONObject? = JsonUtils.toJson(loginInfo).optJSONObject("result")
        loginResultObj?.run {
            mOAUser.apply {
                userId = optString("userId")
                userName = optString("userName")
                staffId = optString("staffId")
                staffDeptIds = optString("staffDeptIds")
                belongUnitStruId = optString("belongUnitStruId")
                deptName = optString("deptName")
                imageUrl = optString("imageUrl")
                // Inside apply this assigns the OAUser's serverTime, the innermost receiver, not
                // the class field; that field is copied below.
                serverTime = optString("serverTime")
                userCode4Login = optString("userCode4Login")
                password = optString("password")
                // optLong yields 0 when loginTime is absent.
                loginTime = optLong("loginTime")
            }
        }
        // Runs even when no result object was found, copying whatever mOAUser currently holds.
        serverTime = mOAUser.serverTime
    }

    /**
     * OA 接口 全部菜单
     */
    private fun initAllMenuList() {
        RsLog.d("initAllMenuList.")
        // Clearing first makes a re-parse after saveAllMenuData replace the list instead of
        // appending to it.
        mAllMenuList.clear()

        val allObj: String = mRsDataStorage.decodeString(MENU_DATE_ALL)
        // Expects {"data":[...]}; a missing array leaves the list empty.
        val allMenuObj = JsonUtils.toJson(allObj).optJSONArray("data")
        allMenuObj?.apply {
            val len = length()
            if (len <= 0) {
                return
            }
            for (i in 0 until len) {
                // Elements that are not JSON objects give null from analyMenuBean and are skipped.
                val itemObj = analyMenuBean(allMenuObj.optJSONObject(i))
                if (null != itemObj) {
                    mAllMenuList.add(itemObj)
                }

            }
        }
    }

    /**
     * OA 接口 首页个人定制菜单
     */
    private fun initPersonalMenuList() {
        RsLog.d("initPersonalMenuList.")
        mPersonalMenuList.clear()
        val defaultObj: String = mRsDataStorage.decodeString(MENU_DATE_PERSONAL)
        val defaultMenuObj = JsonUtils.toJson(defaultObj).optJSONArray("data")

        defaultMenuObj?.apply {
            val len = length()
            if (len <= 0) {
                return
            }
            for (i in 0 until len) {
                val itemObj = analyMenuBean(defaultMenuObj.optJSONObject(i))
                if (null != itemObj) {
                    // Every personal menu is marked checked, whatever analyMenuBean set; isEnabled
                    // keeps its value from there.
                    itemObj.isChecked = true
                    mPersonalMenuList.add(itemObj)
                }

            }
        }
    }

    /**
     * FD 的 菜单解析
     */
    private fun analyMenuBean(menuJson: JSONObject?): UserMenuBean? {
        if (null == menuJson) {
            return null
        }
        val userMenuBean = UserMenuBean();
        userMenuBean.id = menuJson.optString("id")
        userMenuBean.personal_id = menuJson.optString("personal_id")
        userMenuBean.pid = menuJson.optString("pid")
        userMenuBean.name = menuJson.optString("name")
        userMenuBean.url_type = menuJson.optInt("url_type")
        userMenuBean.menu_type = menuJson.optInt("menu_type")
        // 拼接地址
        val icon = menuJson.optString("icon");
        if (!TextUtils.isEmpty(icon)) {
            // Any value containing "http" anywhere is kept as is; others are treated as relative
            // and prefixed with the FD host, e.g. "img/a.png" goes through splicingFDHostUrl.
            if (!icon.contains("http")) {
                userMenuBean.icon = UrlSplicingUtils.splicingFDHostUrl(icon)
            } else {
                userMenuBean.icon = icon
            }
        } else {
            userMenuBean.icon = icon
        }

        //点击后图标
        val icon_click = menuJson.optString("icon_click");
        if (!TextUtils.isEmpty(icon_click)) {
            if (!icon_click.contains("http")) {
                userMenuBean.icon_click = UrlSplicingUtils.splicingFDHostUrl(icon_click)
            } else {
                userMenuBean.icon_click = icon_click
            }
        } else {
            userMenuBean.icon_click = icon_click
        }

        // 拼接地址
        val url = menuJson.optString("url");
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http")) {
                // url_type picks the host for a relative url: 2 VW, 3 WO, 4 FD; any other type
                // leaves url at the UserMenuBean default.
                when (userMenuBean.url_type) {
                    2 -> {
                        userMenuBean.url = UrlSplicingUtils.splicingVWHostUrl(url)
                    }
                    3 -> {
                        userMenuBean.url = UrlSplicingUtils.splicingWOHostUrl(url)
                    }
                    4 -> {
                        userMenuBean.url = UrlSplicingUtils.splicingFDHostUrl(url)
                    }
                }
            } else {
                userMenuBean.url = url
            }
        } else {
            userMenuBean.url = url
        }
        //默认图标
        userMenuBean.menuIconId = R.mipmap.menu_id_default_icon

        // "msg" and "me" are set checked and not enabled; every other id is enabled, with
        // isChecked left at its default.
        if (userMenuBean.id == "msg" || userMenuBean.id == "me") {
            //消息和我的 是默认选中的
            userMenuBean.isChecked = true;
            userMenuBean.isEnabled = false;
        } else {
            userMenuBean.isEnabled = true;
        }
        return userMenuBean
    }

    /**
     * 保存登陆信息
     */
    fun saveLoginData(result: String) {
        RsLog.d("saveLoginData.")
        // Re-parsing right after the write makes getOAUser reflect the new login at once;
        // mVwMeMenuList is not rebuilt here and keeps any entries it already has until clearAll.
        mRsDataStorage.encode(LOGIN_DATE, result)
        initUserInfo()
    }

    /**
     * 保存用户 OA 接口 的所有菜单
     */
    fun saveAllMenuData(result: String) {
        RsLog.d("saveAllMenuData.")
        mRsDataStorage.encode(MENU_DATE_ALL, result)
        //记录请求时间
        mRsDataStorage.encode(MENU_DATE_ALL + KEY_TIME, System.currentTimeMillis())
        initAllMenuList()
    }

    /**
     * 保存用户 OA 接口 的首页个人定制菜单
     */
    fun savePersonalMenuListData(result: String) {
        RsLog.d("savePersonalMenuListData.")
        mRsDataStorage.encode(MENU_DATE_PERSONAL, result)
        //记录请求时间
        mRsDataStorage.encode(MENU_DATE_PERSONAL + KEY_TIME, System.currentTimeMillis())
        initPersonalMenuList()
    }

    /**
     * 获取_上次请求个人菜单数据的时间
     */
    fun getPersonalMenuDataReqTime(): Long {
        // Reads the timestamp written by savePersonalMenuListData under "menu_data_personal_time".
        return mRsDataStorage.decodeLong(MENU_DATE_PERSONAL + KEY_TIME);

    }

    /**
     * VW的我的菜单
     */
    val vwMenuModuleTreeByKey: ArrayList<VwUserMenuBean> get() {
        // Built only while the list is empty; once filled it is returned as is.
        if (mVwMeMenuList.isEmpty()) {
//          loginResult 存储的是全量的数据，获取到 userMenu 字段
            val loginInfo: String = mRsDataStorage.decodeString(LOGIN_DATE)
            val loginResultObj: JSONObject? = JsonUtils.toJson(loginInfo).optJSONObject("result")
            if (loginResultObj != null) {
                // Of the modules in userMenu, only the first whose moduleCode is "me_ios" is used:
                // its subMenuList is parsed and the loop stops, even when that list is missing.
                val userMenu = loginResultObj.optJSONArray("userMenu")
                if (userMenu != null) {
                    val moduleLen = userMenu.length();
                    for (i in 0 until moduleLen) {
                        val menuObj = userMenu.optJSONObject(i)
                        val vwUserMenuBean = analyVwMenuBean(menuObj)
                        if (vwUserMenuBean != null) {
                            // 目前app端写死了需要的模块标识
                            if ("me_ios" == vwUserMenuBean.moduleCode) {
                                val subMenuList = menuObj.optJSONArray("subMenuList")
                                if (subMenuList != null) {
                                    parseVwMenuItem(mVwMeMenuList, subMenuList, vwUserMenuBean.moduleCode)
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
        return mVwMeMenuList
    }

    /**
     * 获取VW菜单
     * @param menuJson JSONObject?
     */
    private fun analyVwMenuBean(menuJson: JSONObject?): VwUserMenuBean? {
        if (null != menuJson) {
            val vwUserMenuBean = VwUserMenuBean()
            vwUserMenuBean.moduleCode = menuJson.optString("moduleCode")
            vwUserMenuBean.menuFlag = menuJson.optString("menuFlag")
            // menuOrgName and menuName both start from the JSON "menuName".
            vwUserMenuBean.menuOrgName = menuJson.optString("menuName")
            vwUserMenuBean.menuName = menuJson.optString("menuName")
            // Unlike analyMenuBean, there is no "http" check: menuUrl always goes through
            // splicingVWHostUrl and menuIcon through splicingVWDownUrl.
            vwUserMenuBean.menuUrl = UrlSplicingUtils.splicingVWHostUrl(menuJson.optString("menuUrl"))
            vwUserMenuBean.menuIcon = UrlSplicingUtils.splicingVWDownUrl(menuJson.optString("menuIcon"))
            val modelCode = vwUserMenuBean.moduleCode

            var menuKey = modelCode;
            if (modelCode.contains("-")) {
                // Android resource names cannot hold '-', so e.g. moduleCode "me-set" looks up
                // mipmap "menu_id_me_set".
                menuKey = modelCode.replace("-", "_")
            }

            val context = AppContext.getInstance().getApplicationContext();
            // "%1s" pads to at least one character, so an empty moduleCode gives "menu_id_ ".
            val menu = String.format("menu_id_%1s", menuKey)
            // getIdentifier returns 0 when no mipmap of that name exists, and menuIconId then
            // holds 0.
            val iconResId = context.resources.getIdentifier(menu, "mipmap", context.packageName);
            vwUserMenuBean.menuIconId = iconResId
            return vwUserMenuBean
        } else {
            return null
        }
    }

    /**
     * 解析VW的菜单数据
     * @param userMenuArray JSONArray
     */

    private fun parseVwMenuItem(menus: ArrayList<VwUserMenuBean>, userMenuArray: JSONArray, menuKey: String) {
        val len = userMenuArray.length()
        for (i in 0 until len) {
            val menuJson: JSONObject? = userMenuArray.optJSONObject(i)
            val userMenuBean = analyVwMenuBean(menuJson)
            if (userMenuBean != null) {
                //首页分割线
                if ("-" == userMenuBean.menuName) {
                    menus.add(userMenuBean)
                } else {
                    // Any other item is kept only when menuFlag is "1"; items with other flags are
                    // dropped together with all their children.
                    if ("1" == userMenuBean.menuFlag) {
                        menus.add(userMenuBean)
                        val moduleList = menuJson?.optJSONArray("subMenuList")
                        // Elvis binds tighter than '>', so a null array counts as length 0 and the
                        // !! below runs only for a non-empty subMenuList, which fills a fresh list
                        // on the item.
                        if (moduleList?.length() ?: 0 > 0) {
                            userMenuBean.subMenuList = ArrayList<VwUserMenuBean>()
                            parseVwMenuItem(userMenuBean.subMenuList!!, moduleList!!, menuKey)
                        }
                    }
                }

            }
        }
    }

    fun getRootId(): String {
        // A fixed value, the same for every user.
        return "tech"
    }
}
