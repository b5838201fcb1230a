/*
 * Single callback, invoked when some operation has finished.
 */
package com.dalratix.av.htcontroller.device;

public abstract interface CompletionListener
{
  
  /**
   * 何らかの処理が完了した時に呼び出される
   */
  public abstract void onComplete();
}
