/*
 * Records one minimal-mode entry with a timestamp, coordinates and address text. Unlike the other
 * beans here, it does not implement RsJsonTag.
 */
package com.priletec.redvoice.ui.attend.bean

/**
 * 极简模式数据Bean
 */
public class AttendMinimalismItemBean {

  /** 时间戳时间 */
  public var timestamp: Long = -1

  /** 经度 */
  var longitude: Double = -1.0

  /** 纬度 */
  var latitude: Double = -1.0

  /** 位置 */
  var address: String = ""
  /**
   * Non-null like address and starts empty, while timestamp and both coordinates start at -1.
   */
  public var locationDescribe: String = ""

  override fun toString(): String {
    return "AttendMinimalismItemBean(timestamp=$timestamp, longitude=$longitude, latitude=$latitude, address='$address', locationDescribe='$locationDescribe')"
  }

}
