package com.dalratix.av.htcontroller.device;

/**
 * length counts the packet bytes from index 0; timestamp is the time in milliseconds.
 */
public abstract interface PacketListener
{
  
  /**
   * <p>
   * Packetを受信した際に、呼び出される。
   * </p>
   */
  public abstract void onPacketReceived(final byte[] packet, final int length, final long timestamp);
  
  /**
   * <p>
   * Packetを送信した際に、呼び出される。
   * </p>
   */
  public abstract void onPacketSent(final byte[] packet, final int length, final long timestamp);
}
