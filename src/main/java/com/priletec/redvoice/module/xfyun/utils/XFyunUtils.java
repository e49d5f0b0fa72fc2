/*
 * Turns saved transcription text into the list of beans an editor works with, and reads a text
 * file whole. loadTranslationTxtDatas reads each line as a JSON array of items. Before every item
 * whose sn is 1 it adds a non-editable time header, with a blank-line separator before each header
 * after the first, and then adds an editable bean with the item text. Lines it cannot parse are
 * kept as raw text. getRecordDurationStr turns an item's bg into whole seconds for TimeUtils to
 * format, and loadMDContentStr returns the file's lines joined with newlines.
 */
package com.priletec.redvoice.module.xfyun.utils;

import android.text.TextUtils;

import com.priletec.redvoice.module.xfyun.XFyunTranslationTxtBean;
import com.priletec.redvoice.utils.TimeUtils;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 录音转文字 编辑后文件处理工具
 */

public class XFyunUtils {

    /**
     * 加载转写数据文件
     *
     * @param dataFilePath 数据文件路径
     * @return 返回解析加工好的文字列表数据
     */
    public static ArrayList<XFyunTranslationTxtBean> loadTranslationTxtDatas(String dataFilePath) {
        ArrayList<XFyunTranslationTxtBean> result = new ArrayList<>();
        // An empty path, or a missing or unreadable file, returns an empty list; the default
        // records below are added only when the file exists and is readable.
        if (TextUtils.isEmpty(dataFilePath)) return result;
        File file = new File(dataFilePath);
        if (file.exists() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    try {
                        // Splitting on "}," removes each item's closing brace, so it is put back
                        // below; for a line [{"sn":1},{"sn":2}] the pieces become [{"sn":1} and
                        // {"sn":2}]} after the append.
                        String[] itemArray = line.split("\\},");
                        int itemArrayLength = itemArray.length;
                        for (int i = 0; i < itemArrayLength; i++) {
                            String itemStr = itemArray[i] + "}";
                            int startIndex = itemStr.indexOf("[");
                            // Drops everything up to and including the first "[", which strips the
                            // array's opening bracket from the first piece.
                            if (startIndex >= 0) itemStr = itemStr.substring(startIndex + 1);
                            JSONObject itemObj = JsonUtils.toJson(itemStr);
                            int sn = itemObj.optInt("sn", 1);
                            String bg = itemObj.optString("bg");
                            // A missing sn counts as 1 and opens a block: items with sn 1, 2, 1
                            // yield header, text, text, separator, header, text.
                            if (1 == sn) {
                                if (result.size() > 0) {
                                    XFyunTranslationTxtBean newLineBean = new XFyunTranslationTxtBean();
                                    newLineBean.setEdit(false);
                                    newLineBean.setSn(sn);
                                    newLineBean.setBg(bg);
                                    newLineBean.setOnebest("\n\n");
                                    newLineBean.setLength(2);
                                    result.add(newLineBean);
                                }
                                XFyunTranslationTxtBean dateElementBean = new XFyunTranslationTxtBean();
                                dateElementBean.setEdit(false);
                                dateElementBean.setSn(sn);
                                dateElementBean.setBg(bg);
                                // The header text is the formatted start time plus a newline, and
                                // its stored length matches that string.
                                String dateElementStr = getRecordDurationStr(dateElementBean) + "\n";
                                dateElementBean.setOnebest(dateElementStr);
                                dateElementBean.setLength(dateElementStr.length());
                                result.add(dateElementBean);
                            }
                            XFyunTranslationTxtBean dataElementBean = new XFyunTranslationTxtBean();
                            // Only these text beans are editable; optString gives an empty string
                            // when ed, speaker or onebest is absent.
                            dataElementBean.setEdit(true);
                            dataElementBean.setSn(sn);
                            dataElementBean.setBg(bg);
                            dataElementBean.setEd(itemObj.optString("ed"));
                            dataElementBean.setSpeaker(itemObj.optString("speaker"));
                            String dataElementOneBest = itemObj.optString("onebest");
                            dataElementBean.setOnebest(dataElementOneBest);
                            dataElementBean.setLength(dataElementOneBest.length());
                            result.add(dataElementBean);
                        }
                    } catch (Exception e) {
                        // A line that fails to parse, including one whose bg is not a number, is
                        // kept whole as a bean with only its text set; items already added from
                        // that line stay in the list.
                        XFyunTranslationTxtBean spaceTxtBean = new XFyunTranslationTxtBean();
                        spaceTxtBean.setOnebest(line);
                        result.add(spaceTxtBean);
                    }
                }
            } catch (Exception e) {
                // A read error ends the loop but keeps the beans built so far.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With nothing read, the caller still gets one header and one editable single-space
            // text bean; bg "0000" formats as zero seconds.
            if (result.size() == 0) {
                RsLog.d("空数据，默认插入一组空记录.");
                // 添加第一条数据（时间相关）
                XFyunTranslationTxtBean dateElementBean = new XFyunTranslationTxtBean();
                dateElementBean.setEdit(false);
                dateElementBean.setSn(1);
                dateElementBean.setBg("0000");
                String dateElementStr = getRecordDurationStr(dateElementBean) + "\n";
                dateElementBean.setOnebest(dateElementStr);
                dateElementBean.setLength(dateElementStr.length());
                result.add(dateElementBean);
                // 默认添加第二条数据（记录一个空格）
                XFyunTranslationTxtBean dataElementBean = new XFyunTranslationTxtBean();
                dataElementBean.setEdit(true);
                dataElementBean.setSn(1);
                dataElementBean.setBg("0000");
                dataElementBean.setEd("1000");
                dataElementBean.setOnebest(" ");
                dataElementBean.setLength(1);
                result.add(dataElementBean);
            }
        }
        return result;
    }

    /**
     * 加载MD文件内容
     *
     * @param translationTxtFilePath 录音翻译数据文件路径
     * @return MD文件信息
     */
    public static String loadMDContentStr(String translationTxtFilePath) {
        // readLine strips each line's terminator and "\n" is appended, so CRLF endings come back
        // as "\n" and a non-empty result ends with a newline; a read error returns what was read
        // before it.
        StringBuilder content = new StringBuilder();
        if (TextUtils.isEmpty(translationTxtFilePath)) return content.toString();
        File file = new File(translationTxtFilePath);
        if (file.exists() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(translationTxtFilePath));
                String lineStr = null;
                while ((lineStr = reader.readLine()) != null) {
                    content.append(lineStr);
                    content.append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content.toString();
    }

    /**
     * 根据数据对象获取录音对应的时间格式字符串信息
     *
     * @param dataBean 翻译的数据对象model
     * @return 返回时间格式字符串信息
     */
    private static String getRecordDurationStr(XFyunTranslationTxtBean dataBean) {
        int second = 0;
        // bg is parsed as a long, divided by 1000 and truncated: "65400" gives 65, an empty bg
        // gives 0, and a non-numeric bg throws NumberFormatException.
        if (!TextUtils.isEmpty(dataBean.getBg())) second = (int) (Long.valueOf(dataBean.getBg()) / 1000);
        return TimeUtils.getRecordDurationStr(second);
    }

}
