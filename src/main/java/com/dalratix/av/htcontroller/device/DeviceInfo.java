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
  public int    state   = 0;							// Device State
  public String label   = "";							// Device Label
  public String version = "";							// Device Version
  public int    index   = 0;							// Device Index
}
