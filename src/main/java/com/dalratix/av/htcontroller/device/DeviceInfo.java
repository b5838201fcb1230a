package com.dalratix.av.htcontroller.device;

import java.io.Serializable;

/**
 * <p>
 * 接続されたデバイスの情報を保持するクラスです。
 * </p>
 */
public final class DeviceInfo implements Serializable
{
  /**
   * The defaults are zero and an empty string, so no field starts out null.
   */
  public int    model   = 0;							// Device Model
  public String label   = "";							// Device Label
  public String address = "";							// Device Address
  public int    index   = 0;							// Device Index
}
