package com.dalratix.av.htcontroller.device;

/**
 * The packet bytes start at offset; length is a long, so narrow it before indexing the array.
 */
public abstract interface PacketListener
{
  
  /**
   * <p>
   * Packetを受信した際に、呼び出される。
   * </p>
   */
  public abstract void onPacketReceived(final byte[] packet, final int offset, final long length);
  
  /**
   * <p>
   * Packetを送信した際に、呼び出される。
   * </p>
   */
  public abstract void onPacketSent(final byte[] packet, final int offset, final long length);
}
