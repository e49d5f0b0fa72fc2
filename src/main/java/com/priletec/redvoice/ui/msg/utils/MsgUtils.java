/*
 * Stores message-type data and the last home-shown message id in a lazily created key-value store
 * named "msg", and turns server JSON into message beans. getMsgTypeDatas parses the stored type
 * JSON on each call rather than caching beans. parsedMsgItemBean copies the plain fields, then
 * hands the raw content string to parsedMsgContent, which picks title, body text, image, link and
 * button fields by display type. cleanAll wipes the whole store, both the types and the saved
 * message id.
 */
package com.priletec.redvoice.ui.msg.utils;

import android.text.TextUtils;

import com.priletec.redvoice.ui.msg.bean.MsgItemBtnBean;
import com.priletec.redvoice.ui.msg.bean.MsgListItemBean;
import com.priletec.redvoice.ui.msg.bean.MsgTypeItemBean;
import com.priletec.rsbaselib.utils.UrlSplicingUtils;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.module.datastorage.RsDataStorage;
import com.dorlevik.rssdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息数据类
 */
public class MsgUtils {
    private static RsDataStorage mRsDataStorage;

    /**
     * The store is built on first use and reused afterwards; every read and write in this class
     * goes through it.
     */
    private static RsDataStorage getPreference() {
        if (mRsDataStorage == null) {
            mRsDataStorage = new RsDataStorage("msg");
        }
        return mRsDataStorage;
    }

    /**
     * 存储消息类别
     */
    public static void saveMsgTypeDatas(String msgTypes) {
        getPreference().encode("msg_type", msgTypes);
    }

    /**
     * 获取消息类别
     */
    public static ArrayList<MsgTypeItemBean> getMsgTypeDatas() {
        ArrayList<MsgTypeItemBean> msgTypeList = new ArrayList<>();
        String msgTypes = getPreference().decodeString("msg_type");
        // A missing or empty stored string, or a missing or empty data array below, yields an
        // empty list rather than null.
        if (TextUtils.isEmpty(msgTypes)) {
            return msgTypeList;
        }
        JSONObject object = JsonUtils.toJson(msgTypes);
        JSONArray dataArray = object.optJSONArray("data");
        if (dataArray == null || dataArray.length() == 0) {
            return msgTypeList;
        }

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataObject = dataArray.optJSONObject(i);
            MsgTypeItemBean itemBean = new MsgTypeItemBean();
            itemBean.setCode(dataObject.optString("code"));
            itemBean.setName(dataObject.optString("name"));
            itemBean.setUnReadCount(dataObject.optInt("no_read"));
            // Icon paths go through the host URL splicing helper before they are set on the bean.
            itemBean.setIcon(UrlSplicingUtils.splicingFDHostUrl(dataObject.optString("icon")));
            msgTypeList.add(itemBean);
        }
        return msgTypeList;
    }

    /**
     * 该消息是否为已保存的首页消息.
     */
    public static boolean hasMsgSend(String msgId) {
        // Only one id is kept, so this matches only the most recently saved one; each save
        // replaces the previous id.
        return msgId.equals(getPreference().decodeString("msg_id_home"));
    }

    /**
     * 保存未读又显示首页的消息id.
     */
    public static void saveUnreadMsgForSend(String msgId) {
        RsLog.d("保存未读但已发送的消息. 消息id = " + msgId);
        getPreference().encode("msg_id_home", msgId);
    }

    /**
     * 解析 list 中一条消息数据
     */
    public static MsgListItemBean parsedMsgItemBean(JSONObject object) {
        MsgListItemBean msgItemBean = new MsgListItemBean();
        msgItemBean.setId(object.optLong("id"));
        msgItemBean.setMsgId(object.optString("msg_id"));
        msgItemBean.setReceiver(object.optString("receiver"));
        msgItemBean.setCreateTime(object.optString("create_time"));
        msgItemBean.setSoucre(object.optString("soucre"));
        msgItemBean.setMsgDisplayType(object.optString("msg_display_type"));
        msgItemBean.setSender(object.optString("sender"));
        msgItemBean.setMsgType(object.optString("msg_type"));
        msgItemBean.setEmergency(object.optString("emergency"));
        msgItemBean.setReadStatus(object.optString("read_status"));

        // The content arrives as a JSON string nested inside the item and is parsed separately.
        String contentJsonString = object.optString("content");
        parsedMsgContent(msgItemBean, contentJsonString);
        return msgItemBean;
    }

    /**
     * 解析消息内容信息
     */
    private static void parsedMsgContent(MsgListItemBean msgItemBean, String contentJsonString) {
        JSONObject contentObject = JsonUtils.toJson(contentJsonString);
        // The whole parsed object is kept on the bean alongside the fields extracted below.
        msgItemBean.setContentJson(contentObject);

        // Each field starts empty, so a display type that matches none of the branches leaves all
        // five fields empty on the bean.
        String titleString = "";
        String contentString = "";
        String imageUrl = "";
        String messageUrl = "";
        String oaType = "";

        if ("text".equals(msgItemBean.getMsgDisplayType())) {
            titleString = contentObject.optString("content");
        } else if ("link".equals(msgItemBean.getMsgDisplayType())) {
            titleString = contentObject.optString("title");
            contentString = contentObject.optString("text");

            imageUrl = contentObject.optString("picUrl");
            messageUrl = contentObject.optString("messageUrl");
        } else if ("oa".equals(msgItemBean.getMsgDisplayType())) {
            messageUrl = contentObject.optString("messageUrl");
            JSONObject headBean = contentObject.optJSONObject("head");
            // The head text, when present, becomes the OA type label.
            oaType = headBean != null ? headBean.optString("text") : "";

            JSONObject bodyObject = contentObject.optJSONObject("body");
            if (bodyObject != null) {
                titleString = bodyObject.optString("title");
                JSONArray formBeans = bodyObject.optJSONArray("form");
                if (formBeans != null) {
                    for (int k = 0; k < formBeans.length(); k++) {
                        String tempKey = formBeans.optJSONObject(k).optString("key");
                        String tempValue = formBeans.optJSONObject(k).optString("value");

                        // Form rows are joined by line breaks, each written as its key followed
                        // directly by its value; rows ("Type:", "Leave") and ("Days:", "2") give
                        // "Type:Leave" and "Days:2" on two lines.
                        if (!TextUtils.isEmpty(contentString)) {
                            contentString += "\n";
                        }
                        contentString += (tempKey + tempValue);
                    }
                }
            }
        } else if ("action_card".equals(msgItemBean.getMsgDisplayType())) {
            titleString = contentObject.optString("title");
            msgItemBean.setBtnOrientation(contentObject.optString("btn_orientation"));
            JSONArray btnJsons = contentObject.optJSONArray("btn_json_list");
            // When buttons are present, each non-null entry becomes a button bean; when there are
            // none, the single title and single URL fill the title and link instead.
            if (btnJsons != null && btnJsons.length() > 0) {
                ArrayList<MsgItemBtnBean> btnItemList = new ArrayList<>();
                for (int j = 0; j < btnJsons.length(); j++) {
                    JSONObject itemBtnObject = btnJsons.optJSONObject(j);
                    if (itemBtnObject == null) {
                        continue;
                    }
                    MsgItemBtnBean btnBean = new MsgItemBtnBean();
                    btnBean.setActionUrl(itemBtnObject.optString("action_url"));
                    btnBean.setBtnTitle(itemBtnObject.optString("title"));
                    btnItemList.add(btnBean);
                }
                msgItemBean.setBtnList(btnItemList);
            } else {
                titleString = contentObject.optString("single_title");// 标题
                messageUrl = contentObject.optString("single_url");
            }

            String markdown = contentObject.optString("markdown");
            // The markdown is scanned line by line: a line containing the image marker supplies
            // the URL between its first parentheses, and any other line not containing the title
            // overwrites the body text, so the last such line wins.
            String[] markdownArray = markdown.split("\n");
            for (String itemStr : markdownArray) {
                if (itemStr.contains("![图片]")) {
                    int startIndex = itemStr.indexOf("(");
                    int endIndex = itemStr.indexOf(")");
                    // A parenthesis that is missing or at index 0 is ignored; for example,
                    // "![图片](a.png)" gives start 5, end 11 and the URL "a.png".
                    if (startIndex > 0 && endIndex > 0) {
                        imageUrl = itemStr.substring(startIndex + 1, endIndex);
                    }
                } else if (!itemStr.contains(titleString)) {
                    contentString = itemStr.trim();
                }
            }
        }

        // All five fields are written in every case, including the empty defaults.
        msgItemBean.setTitleStr(titleString);
        msgItemBean.setContentStr(contentString);
        msgItemBean.setMessageUrl(messageUrl);
        msgItemBean.setOaTypeStr(oaType);
        msgItemBean.setImageUrl(imageUrl);
    }

    /**
     * 清除全部消息数据
     */
    public static void cleanAll() {
        getPreference().clearAll();
    }
}
