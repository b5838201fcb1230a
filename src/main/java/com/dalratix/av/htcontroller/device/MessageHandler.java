/*
 * Routes link events from Messages into DeviceControl's static state by msg.what: 1 is a
 * connection state in arg1, 2 a received chunk, 3 a sent frame, 4 the device name, 5 a failure
 * notice and 6 the connection method to store. Every branch goes through DeviceControl.selfRef.
 * Received chunks are screened against the frame header and the previous chunk before
 * readReceivedData takes them, and a connect event starts the init sequence.
 */
package com.dalratix.av.htcontroller.device;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dalratix.av.htcontroller.utils.UiUtils;

import java.util.Arrays;

final class MessageHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        // With no DeviceControl registered, every message is dropped.
        if(DeviceControl.selfRef == null)
            return;
        
        switch(msg.what) {
            default:
                break;

            case 1:
                boolean isConnected = true;
                int state = msg.arg1;
                switch(state) {
                    case 0:
                        (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" : NotConnected");
                        // Losing the link clears everything queued on the init handler, so none of
                        // it runs after the drop.
                        DeviceControl.getInitHandler().removeCallbacksAndMessages(null);
                        isConnected = false;
                        break;
                        
                    default:
                        (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" (undefined)");
                        isConnected = false;
                        break;
                
                    case 2:
                        (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" : STATE_CONNECTING");
                        isConnected = false;
                        break;
                    case 3:
                        // The optional 500 ms pause blocks this handler's thread before the status
                        // flags change.
                        if(DeviceControl.delayBeforeConnect)
                            try {
                                Thread.sleep(500L);
                            } catch(InterruptedException interruptedexception) {
                                interruptedexception.printStackTrace();
                            }
                        (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" : STATE_CONNECTED");
                        ((DeviceControl)DeviceControl.selfRef.get()).setStatusFlags((byte)52);
                        // On connect the status flags become 52, init starts and the reconnect
                        // count is set to 255, all before the request check below.
                        DeviceControl.startInit((DeviceControl)DeviceControl.selfRef.get());
                        DeviceControl.selfRef.get();
                        DeviceControl.changeReconnectCount(255);
                        // A connection nobody requested is reset straight away and reported as not
                        // listening, though init has already been started.
                        if(!DeviceControl.connectRequested) {
                            (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" : STATE_CONNECTED - App. is background...");
                            ((DeviceControl)DeviceControl.selfRef.get()).resetConnection(true, 0);
                            isConnected = false;
                        } else {
                            isConnected = true;
                        }
                        break;
                    
                    case 4: // '\004'
                        (new StringBuilder("MESSAGE_STATE_CHANGE: ")).append(state).append(" : STATE_CLOSING");
                        isConnected = false;
                        break;
                }
                {
                    // Runs for every state, so listening turns on only for a requested connection
                    // in state 3.
                    DeviceControl.setParameterListening((DeviceControl)DeviceControl.selfRef.get(), isConnected);
                    break;
                }

            case 3:
                if(msg.obj instanceof byte[]) {
                    // The sent bytes are copied into a 128-byte buffer, so a frame must be at most
                    // 128 bytes; packetListener gets that buffer plus the real length.
                    int writeLen = ((byte[])msg.obj).length;
                    if(writeLen > 0) {
                        byte writeBuf[] = new byte[128];
                        for(int i = 0; i < writeLen; i++)
                            writeBuf[i] = ((byte[])msg.obj)[i];

                        (new StringBuilder("MESSAGE_WRITE : ")).append(UiUtils.toHexString(writeBuf, writeLen));
                        if(DeviceControl.packetListener != null)
                            DeviceControl.packetListener.onPacketSent(writeBuf, writeLen, System.currentTimeMillis());
                    }
                }
                break;
            case 2:
                if(msg.obj instanceof byte[]) {
                    boolean skipPacket = false;
                    int packetLen = msg.arg1;

                    if(packetLen > 0) {
                        byte packetBuf[] = new byte[256];
                        // Length is clamped to arg1, the array length and 256 at once, e.g. arg1
                        // 300 with a 300-byte array gives 256.
                        packetLen = Math.min(packetLen, Math.min(((byte[])msg.obj).length, packetBuf.length));
                        for(int i = 0; i < packetLen; i++)
                            packetBuf[i] = ((byte[])msg.obj)[i];

                        (new StringBuilder("MESSAGE_READ : ")).append(UiUtils.toHexString(packetBuf, packetLen));
                        // With nothing buffered, the packet is expected to start with 0xCC 0xAA.
                        // It is dropped and the link reset when a byte it holds differs.
                        if(DeviceControl.rxBufLength == 0) {
                            if(packetBuf[0] != -52 || packetLen > 1 && packetBuf[1] != -86) {
                                skipPacket = true;
                                ((DeviceControl)DeviceControl.selfRef.get()).resetConnection(true, 0);
                            }
                        } else
                        {
                            // Mid-frame, a chunk starting with the header is skipped, and it
                            // resets the link only if it differs from the last accepted chunk, so
                            // a repeated copy is dropped quietly; Arrays.equals compares all 256
                            // bytes, zero padding included.
                            if(packetBuf[0] == -52 && packetBuf[1] == -86) {
                                skipPacket = true;
                                if(!Arrays.equals(packetBuf, DeviceControl.lastChunk))
                                    ((DeviceControl)DeviceControl.selfRef.get()).resetConnection(true, 0);
                            }
                        }

                        if(!skipPacket) {
                            // The clone keeps lastChunk apart from later buffers for the repeat
                            // test above.
                            DeviceControl.lastChunk = packetBuf.clone();
                            DeviceControl.lastChunkLength = packetLen;
                            DeviceControl.readReceivedData((DeviceControl)DeviceControl.selfRef.get(), packetBuf, packetLen);
                        }
                    }
                }
                break;
                
            case 4: // '\004'
                // A missing device_name key leaves the label null.
                String deviceName = msg.getData().getString("device_name");
                DeviceControl.deviceState.label = deviceName;
                break;

            case 5: // '\005'
                msg.getData().getString("toast");
                DeviceControl.selfRef.get();
                // A failure notice sets the reconnect count to 1 before the link is reset.
                DeviceControl.changeReconnectCount(1);
                ((DeviceControl)DeviceControl.selfRef.get()).resetConnection(true, 0);
                break;

            case 6: // '\006'
                int connectedMethod = msg.arg1;
                // arg1 is saved under key_connected_method in private preferences; commit writes
                // synchronously.
                SharedPreferences prefs = ((DeviceControl)DeviceControl.selfRef.get()).appContext.getSharedPreferences("file_connected_method", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("key_connected_method", connectedMethod);
                editor.commit();
                break;
        }
    }
}
