/*
 * Drives a Bluetooth link to an audio device. It frames outgoing commands, rebuilds and checks
 * incoming packets, and maps each reply onto ParameterManager keys. Received bytes flow through
 * readReceivedData, verifyAndDispatch, dispatchCommand and applyParameter, while user edits arrive
 * through onBeamChanged, which sends a command packet and usually queues a read-back query through
 * sendDelayed. Each connection first runs the runInitStep sequence, which ends by setting
 * statusFlags to 53, and pollTask is only scheduled in that state. The receive buffer, init state,
 * flags and connection are static, so every instance shares them, and the lazily created Handlers
 * bind to the Looper of the thread that first asks for them.
 */
package com.dalratix.av.htcontroller.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dalratix.av.htcontroller.bluetooth.BluetoothConnection;
import com.dalratix.av.htcontroller.bluetooth.ConnectionManager;
import com.dalratix.av.htcontroller.bluetooth.ConnectionListener;
import com.dalratix.av.htcontroller.bluetooth.SyncListener;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Its two interface methods are onBeamChanged, for user edits reported by ParameterManager, and
 * onFinished, for completion reported by the connector set up in attachActivity. Only the
 * listeners, connector, parameter store, pending queries and setup cache belong to one instance.
 * Every other field is static, so a second instance sees and changes the same connection, buffer
 * and init state.
 */
public final class DeviceControl implements BeamListener, ConnectCallback {
   private static Handler pollHandler;
   /**
    * Count of valid bytes at the front of rxBuf; readReceivedData keeps the bytes past it at zero.
    */
   static int rxBufLength;
   /**
    * Held weakly so a registered CompletionListener can still be collected; onFinished skips a
    * cleared reference.
    */
   static WeakReference listenerRef;
   private static Handler initHandler;
   private static Handler queueHandler;
   /**
    * Shared link. It is null until initBluetooth runs and null again after resetConnection stops
    * it, so every use checks for null.
    */
   private static ConnectionManager btConnection = null;
   public static BluetoothConnection bluetoothInfo = null;
   static WeakReference selfRef;
   /**
    * Replaced by a fresh DeviceInfo when onFinished runs with bit 32 of statusFlags clear.
    * getDeviceAddress, applyStatusReport and readReceivedData read it without a null check, so it
    * must first be created by the constructor or connectDevice.
    */
   static DeviceInfo deviceState = null;
   static PacketListener packetListener = null;
   /**
    * While true, applyParameter writes every decoded value even if unchanged. parseStatusFrame
    * raises it only for the first frame of the init sequence and lowers it on every return.
    */
   private static boolean fullStatus = true;
   /**
    * The poll delay drops to 1000 ms after a reported change. It returns to 5000 ms once unchanged
    * status frames have counted fastPollCount down from 30 to 0.
    */
   static int pollIntervalMs = 5000;
   static int fastPollCount = 30;
   /**
    * Changed only through setPollEnabled, which also re-evaluates the pending poll.
    */
   private static boolean pollEnabled = false;
   static byte[] lastChunk = new byte[256];
   static int lastChunkLength = 0;
   /**
    * Init sequence position, written only by runInitStep. 0 means idle or aborted, 2 expects a
    * command 4 packet, 3 expects a command 5 frame, 5 expects a command 0 ack for command 2, and 6
    * means finished or given up on an unknown system.
    */
   static int initState = 0;
   static boolean connectRequested = false;
   /**
    * Bit 32 gates sendPacket and sendChecked, and in onFinished it decides whether device info is
    * kept. Polling is scheduled only when the whole value is 53. Of the values this class writes
    * (16, 19, 53, 65), only 53 has bit 32 set.
    */
   private static byte statusFlags = 16;
   /**
    * Hold flag for volume steps: while set, volume edits send no remote command. A reply with an
    * in-range level clears it, and so does any edit of another key.
    */
   private static boolean volumeChanging = false;
   /**
    * Set by applyParameter when a tracked key really changes. dispatchCommand clears it before
    * parsing a polled status frame and reads it afterwards to choose the poll rate.
    */
   private static boolean paramChanged = false;
   /**
    * Kept in 0..3 by adjustReconnectCount.
    */
   public static int reconnectAttempts = 0;
   /**
    * Reassembly buffer for received chunks; packets and garbage are removed from its front as they
    * are consumed.
    */
   static byte[] rxBuf = new byte[256];
   public static boolean delayBeforeConnect = false;
   /**
    * Its first 8 bytes are copied into the start packet, so PacketDecoder.magic needs at least 8
    * entries.
    */
   private static final byte[] startCode = PacketDecoder.magic;
   /**
    * Single static handler that initBluetooth gives to every ConnectionManager, whether newly
    * created or rebound.
    */
   private static final Handler connectHandler = new MessageHandler();
   private ConnectionListener disconnectListener;
   private SyncListener initDoneListener;
   private int pendingCmd = 0;
   /**
    * Reset to 0 each time the init sequence starts and by resetSendRetries.
    */
   int sendRetries = 0;
   /**
    * Byte query ids waiting for delayedSendTask. sendDelayed keeps each id at most once, ordered
    * by its latest request.
    */
   ArrayList pendingCommands = new ArrayList(0);
   Context appContext;
   private ParameterManager parameters = null;
   private DeviceConnector connector = null;
   private BluetoothAdapter bluetoothAdapter;
   /**
    * Cache of room setup values in the order ID, width, length, offset, distance. The four
    * dimensions reach the device only when a SETUP_ID change builds command 67.
    */
   private int[] setupValues;
   HashSet pendingKeys = new HashSet();
   private Runnable initTimeoutTask = new TimeoutRunnable(this);
   Runnable delayedSendTask = new QueueDrainRunnable(this);
   Runnable pollTask = new PollRunnable(this);
   public final DialogInterface.OnDismissListener dismissListener = new DismissListener(this);

   /**
    * The no-argument Handler constructor binds to the calling thread's Looper, so the first caller
    * must run on a Looper thread, and every poll callback then runs on that thread.
    */
   static Handler getPollHandler() {
      if(pollHandler == null) {
         pollHandler = new Handler();
      }

      return pollHandler;
   }

   /**
    * Only a sequence in progress is aborted; the idle state 0 and the finished state 6 are left as
    * they are, so a completed sync is not reset.
    */
   final void abortInit() {
      if(initState != 0 && initState != 6) {
         this.runInitStep(0);
      }

   }

   /**
    * Command 1 followed by the 8-byte start code, then a 3 s initTimeoutTask. Init step 4 or the
    * end of the sequence cancels it. sendPacket needs bit 32 of statusFlags, so the packet only
    * goes out if the flags already have that bit when this runs.
    */
   final void startInitSequence() {
      this.sendPacket(new byte[]{(byte)1, startCode[0], startCode[1], startCode[2], startCode[3], startCode[4], startCode[5], startCode[6], startCode[7]});
      getInitHandler().postDelayed(this.initTimeoutTask, 3000L);
   }

   /**
    * A missing connection reads as state 0, so callers can switch on the result without a null
    * check.
    */
   private static int getConnectionState() {
      return btConnection != null?btConnection.getState():0;
   }

   private void notifyDisconnect() {
      if(this.disconnectListener != null) {
         this.disconnectListener.onDisconnected();
      }

   }

   /**
    * The pending poll is always cancelled first, so each call pushes the next poll a full
    * pollIntervalMs later, and it is reposted only when polling is enabled and statusFlags is
    * exactly 53. Because readReceivedData calls this for every packet and sendBytes for every
    * send, a poll fires only after pollIntervalMs without traffic.
    */
   final void restartPoll() {
      getPollHandler().removeCallbacks(this.pollTask);
      if(pollEnabled) {
         switch(statusFlags) {
         case 53:
            getPollHandler().postDelayed(this.pollTask, pollIntervalMs);
            return;
         default:
         }
      }

   }

   /**
    * Exposes the private counter update; see adjustReconnectCount for the delta rules.
    */
   static int changeReconnectCount(int delta) {
      return adjustReconnectCount(delta);
   }

   /**
    * A delay of zero or less sends the query at once. Otherwise the id joins pendingCommands and
    * the single timer restarts. Example: a volume edit and then a mute edit within 100 ms both
    * queue id 18; the second call removes the first entry and adds it again, leaving one entry and
    * one 100 ms timer counted from the mute.
    */
   private void sendDelayed(byte cmdId, int delayMs) {
      if(delayMs <= 0) {
         this.sendComInfoRequest(cmdId);
      } else {
         // keep a single queued request per command id, moved to the end
         this.pendingCommands.remove(Byte.valueOf(cmdId));
         this.pendingCommands.add(Byte.valueOf(cmdId));
         // This clears every callback and message on the queue handler, not only delayedSendTask,
         // so nothing else may rely on being posted there.
         getQueueHandler().removeCallbacksAndMessages(null);
         getQueueHandler().postDelayed(this.delayedSendTask, delayMs);
      }

   }

   /**
    * Routes a verified packet by its command byte; the payload has the command and checksum
    * removed. Commands 0, 4 and 5 drive the init sequence and polling, and commands 16 to 35 each
    * decode one group of values into ParameterManager keys through applyParameter. Unlisted
    * commands are ignored. parseStatusFrame also calls this with slices of a combined status
    * frame.
    */
   private void dispatchCommand(int cmd, byte[] payload) {
      int[] result;
      byte cmdByte;
      byte ackByte;
      String cmdHex;
      switch(cmd) {
      case 0:
         // In an ack packet, payload[0] is the command being answered and payload[1] is 0 for
         // success; shorter payloads are ignored.
         if(payload.length < 2) {
            break;
         }
         cmdByte = payload[0];
         ackByte = payload[1];
         cmdHex = UiUtils.toHexByte(cmdByte);
         switch(cmdByte) {
         case 2:
            // A zero ack for command 2, the report-control packet sent at init step 4, asks
            // runInitStep to finish. Outside state 5, runInitStep treats this as out of order,
            // drops to 0 and reports a disconnect.
            if(ackByte == 0) {
               this.runInitStep(6);
               break;
            } else {
               StringBuilder ackMsg = new StringBuilder();
               ackMsg.append("DeviceControl.checkAckNack ; CMD_REPORT_CONTROL (");
               ackMsg.append(cmdHex);
               ackMsg.append(")");
               break;
            }
         case 67:
            if(ackByte != 0) {
               StringBuilder simpleSetupErr = new StringBuilder();
               simpleSetupErr.append("DeviceControl.checkAckNack ; CMD_BEAM_SIMPLE_SETUP (");
               simpleSetupErr.append(cmdHex);
               simpleSetupErr.append(")");
            }
            break;
         case 68:
            if(ackByte != 0) {
               StringBuilder testToneErr = new StringBuilder();
               testToneErr.append("DeviceControl.checkAckNack ; CMD_TEST_TONE (");
               testToneErr.append(cmdHex);
               testToneErr.append(")");
            }
            break;
         default:
            if(ackByte != 0) {
               StringBuilder genericErr = new StringBuilder();
               genericErr.append("DeviceControl.checkAckNack ; CMD_*** (");
               genericErr.append(cmdHex);
               genericErr.append(")");
            }
         }
         break;
      case 4:
         // At state 2 the status report is applied and the sequence moves to 3, and in later
         // states it is only applied. Arriving before the start packet, at state 0 or 1, it aborts
         // and drops the connection with error code 0.
         if(initState == 2) {
            applyStatusReport(payload);
            this.runInitStep(3);
         } else if(initState > 2) {
            applyStatusReport(payload);
         } else {
            this.abortInit();
            this.resetConnection(true, 0);
         }
         break;
      case 5:
         // The first status frame after the report is parsed with full set, so every value is
         // written, and the sequence moves to step 4. Frames at states 4 and 5 are parsed
         // normally.
         if(initState == 3) {
            this.parseStatusFrame(payload, true);
            this.runInitStep(4);
         } else if(initState >= 4 && initState < 6) {
            this.parseStatusFrame(payload, false);
         } else {
            // Outside the init window, at states 0, 1, 2 and 6, the frame counts as a poll reply.
            // paramChanged is cleared first so only changes found in this frame count. Example: a
            // change sets the interval to 1000 ms and the counter to 30; each of the next 30
            // unchanged frames lowers the counter, and at 0 the interval returns to 5000 ms.
            paramChanged = false;
            this.parseStatusFrame(payload, false);
            if(paramChanged) {
               paramChanged = false;
               pollIntervalMs = 1000;
               fastPollCount = 30;
            } else {
               if(fastPollCount > 0) {
                  --fastPollCount;
               } else {
                  fastPollCount = 0;
               }

               if(fastPollCount == 0) {
                  pollIntervalMs = 5000;
               }
            }

            // Reschedules with the interval just chosen, so a rate change takes effect on the next
            // poll.
            this.restartPoll();
         }
         break;
      case 16:
         // Only elements 0 and 2 of the decoded flags are stored.
         result = PacketDecoder.decodeFlags5(payload);
         applyParameter(KeyId.KEY_ID_SYS_POWER, result[0]);
         applyParameter(KeyId.KEY_ID_SYS_BLUETOOTH_STANDBY, result[2]);
         break;
      case 17:
         result = PacketDecoder.decodeSingleByte(payload);
         applyParameter(KeyId.KEY_ID_SYS_INPUT, result[0]);
         break;
      case 18:
         result = PacketDecoder.decodeToggle(payload);
         applyParameter(KeyId.KEY_ID_SYS_MUTE, result[0]);
         int incomingLevel = result[1];
         KeyId volumeKey = KeyId.KEY_ID_SYS_VOLUME;
         int minVolume = ParameterManager.getAttribute(KeyId.KEY_ID_SYS_VOLUME, ParameterRange.MIN);
         int maxVolume = ParameterManager.getAttribute(KeyId.KEY_ID_SYS_VOLUME, ParameterRange.MAX);
         // The level is applied only inside the volume key's MIN..MAX attributes. An out-of-range
         // level leaves the stored volume unchanged and the hold in volumeChanging set, so the
         // next user step still sends no remote command.
         if(incomingLevel >= minVolume && incomingLevel <= maxVolume) {
            applyParameter(volumeKey, incomingLevel);
            // Clearing the hold lets the next volume edit send another up or down remote command.
            volumeChanging = false;
         }
         break;
      case 19:
         result = PacketDecoder.decodeLevel(payload);
         applyParameter(KeyId.KEY_ID_SOUND_SWLEVEL, result[0]);
         break;
      case 20:
         result = PacketDecoder.decodeRangePair(payload);
         applyParameter(KeyId.KEY_ID_SOUND_TONE_TREBLE, result[0]);
         applyParameter(KeyId.KEY_ID_SOUND_TONE_BASS, result[1]);
         break;
      case 21:
         result = PacketDecoder.decodeSoundParams(payload);
         applyParameter(KeyId.KEY_ID_SOUND_OUTPUT, result[0]);
         applyParameter(KeyId.KEY_ID_DSP, result[1]);
         applyParameter(KeyId.KEY_ID_SOUND_ENHANCER, result[2]);
         applyParameter(KeyId.KEY_ID_SOUND_UNIVOLUME, result[3]);
         applyParameter(KeyId.KEY_ID_SOUND_CLEARVOICE, result[4]);
         applyParameter(KeyId.KEY_ID_SOUND_DIALOGLIFT, result[5]);
         applyParameter(KeyId.KEY_ID_SOUND_ADAPTIVEDRC, result[6]);
         applyParameter(KeyId.KEY_ID_SOUND_BASSEXT, result[7]);
         applyParameter(KeyId.KEY_ID_SOUND_MODE, result[9]);
         break;
      case 22:
         PacketDecoder.decodeFlagBits12(payload);
         break;
      case 23:
         result = PacketDecoder.decodeRoomSetup(payload);
         int width = result[1];
         int length = result[2];
         int offsetVal = result[3];
         int distance = result[4];
         // Unit 1 uses rounding modes 3 for the offset and 2 for sizes; any other unit uses 0 and
         // 1. UiUtils.roundToStep defines what each mode does.
         int offsetMode = 3;
         int sizeMode = 2;
         switch(ParameterManager.getValue(KeyId.KEY_ID_SETUP_UNIT)) {
         case 1:
            break;
         default:
            offsetMode = 0;
            sizeMode = 1;
         }

         int roundedLength = UiUtils.roundToStep(sizeMode, length);
         applyParameter(KeyId.KEY_ID_SETUP_LENGTH, roundedLength);
         int roundedWidth = UiUtils.roundToStep(sizeMode, width);
         applyParameter(KeyId.KEY_ID_SETUP_WIDTH, roundedWidth);
         applyParameter(KeyId.KEY_ID_SETUP_DISTANCE, UiUtils.roundToStep(sizeMode, distance));
         // The offset is rounded relative to the centre of the raw width, then rebased on half the
         // rounded width so it matches the width stored just above. With width 301 and offset 160,
         // the relative part is 160 - 150 = 10 before rounding, because integer division truncates
         // 301 / 2 to 150.
         applyParameter(KeyId.KEY_ID_SETUP_OFFSET, UiUtils.roundToStep(offsetMode, offsetVal - width / 2) + roundedWidth / 2);
         // Applied last, after the dimensions; a nonzero id also sets paramChanged in
         // applyParameter.
         applyParameter(KeyId.KEY_ID_SETUP_ID, result[0]);
         break;
      case 24:
         result = PacketDecoder.decodeInputStatus(payload);
         applyParameter(KeyId.KEY_ID_ASSIGN_TVINPUT, result[0]);
         applyParameter(KeyId.KEY_ID_ASSIGN_AUX1, result[1]);
         applyParameter(KeyId.KEY_ID_ASSIGN_AUX2, result[2]);
         applyParameter(KeyId.KEY_ID_ASSIGN_HDMI1, result[3]);
         applyParameter(KeyId.KEY_ID_ASSIGN_HDMI2, result[4]);
         applyParameter(KeyId.KEY_ID_ASSIGN_HDMI3, result[5]);
         applyParameter(KeyId.KEY_ID_ASSIGN_HDMI4, result[6]);
         applyParameter(KeyId.KEY_ID_ASSIGN_ARC, result[7]);
         break;
      case 25:
         result = PacketDecoder.decodeMappedValue(payload);
         // A null decode result is skipped, leaving the key's stored value as it was.
         if(result != null) {
            applyParameter(KeyId.KEY_ID_INTELLIBEAM_STATE, result[0]);
         }
         break;
      case 26:
         result = PacketDecoder.decodeLongBlock(payload);
         // SETUP_UNIT is applied first from result[0]. A unit of 0 routes elements 11 to 20 to the
         // _M_ length and focal keys, and any other unit routes them to the _F_ keys, so only the
         // set for the reported unit is updated.
         applyParameter(KeyId.KEY_ID_SETUP_UNIT, result[0]);
         applyParameter(KeyId.KEY_ID_BEAM_CHLEVEL_FL, result[1]);
         applyParameter(KeyId.KEY_ID_BEAM_CHLEVEL_FR, result[2]);
         applyParameter(KeyId.KEY_ID_BEAM_CHLEVEL_C, result[3]);
         applyParameter(KeyId.KEY_ID_BEAM_CHLEVEL_SL, result[4]);
         applyParameter(KeyId.KEY_ID_BEAM_CHLEVEL_SR, result[5]);
         applyParameter(KeyId.KEY_ID_BEAM_ANGLE_FL, result[6]);
         applyParameter(KeyId.KEY_ID_BEAM_ANGLE_FR, result[7]);
         applyParameter(KeyId.KEY_ID_BEAM_ANGLE_C, result[8]);
         applyParameter(KeyId.KEY_ID_BEAM_ANGLE_SL, result[9]);
         applyParameter(KeyId.KEY_ID_BEAM_ANGLE_SR, result[10]);
         if(result[0] == 0) {
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_M_FL, result[11]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_M_FR, result[12]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_M_C, result[13]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_M_SL, result[14]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_M_SR, result[15]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_M_FL, result[16]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_M_FR, result[17]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_M_C, result[18]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_M_SL, result[19]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_M_SR, result[20]);
         } else {
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_F_FL, result[11]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_F_FR, result[12]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_F_C, result[13]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_F_SL, result[14]);
            applyParameter(KeyId.KEY_ID_BEAM_LENGTH_F_SR, result[15]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_F_FL, result[16]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_F_FR, result[17]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_F_C, result[18]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_F_SL, result[19]);
            applyParameter(KeyId.KEY_ID_BEAM_FOCAL_F_SR, result[20]);
         }
         break;
      case 27:
         result = PacketDecoder.decodeTriple(payload);
         applyParameter(KeyId.KEY_ID_IMG_LOCATION_STATE, result[0]);
         applyParameter(KeyId.KEY_ID_IMG_LOCATION_LCH, result[1]);
         applyParameter(KeyId.KEY_ID_IMG_LOCATION_RCH, result[2]);
         break;
      case 28:
         result = PacketDecoder.decodeUnsigned(payload);
         applyParameter(KeyId.KEY_ID_TARGET_ANGLE, result[0]);
         break;
      case 29:
         result = PacketDecoder.decodeSigned(payload);
         applyParameter(KeyId.KEY_ID_VOLUME_TRIM, result[0]);
         break;
      case 30:
         result = PacketDecoder.decodeKeyedTriple(payload);
         if(result != null) {
            // If the reported unit differs from the stored one, it is not applied here. An
            // immediate command 26 query goes out instead, and its reply applies the unit together
            // with beam values in that unit.
            if(ParameterManager.getValue(KeyId.KEY_ID_SETUP_UNIT) != result[0]) {
               this.sendDelayed((byte)26, 0);
            } else {
               applyParameter(KeyId.KEY_ID_SETUP_UNIT, result[0]);
            }

            applyParameter(KeyId.KEY_ID_DISP_DIMMER, result[1]);
            applyParameter(KeyId.KEY_ID_DISP_OSD_LANGUAGE, result[2]);
         }
         break;
      case 31:
         result = PacketDecoder.decodeBitFlags3(payload);
         applyParameter(KeyId.KEY_ID_DISP_STATE_SETUP, result[0]);
         applyParameter(KeyId.KEY_ID_DISP_STATE_OPTION, result[1]);
         applyParameter(KeyId.KEY_ID_DISP_STATE_DISABLE, result[2]);
         break;
      case 32:
         result = PacketDecoder.decodeRaw(payload);
         applyParameter(KeyId.KEY_ID_BLUETOOTH_CODEC, result[0]);
         break;
      case 33:
         result = PacketDecoder.decodeMappedSingle(payload);
         if(result != null) {
            applyParameter(KeyId.KEY_ID_BEAM_OUTPUT_CH, result[0]);
         }
         break;
      case 35:
         result = PacketDecoder.decodeNibbleField(payload);
         applyParameter(KeyId.KEY_ID_HDMI_CEC_STATE, result[0]);
         applyParameter(KeyId.KEY_ID_HDMI_CEC_ADDRESS, result[1]);
      }

   }

   /**
    * Package-level bridge to the private sendComInfoRequest, with the same id filter.
    */
   static void requestComInfo(DeviceControl control, byte cmdId) {
      control.sendComInfoRequest(cmdId);
   }

   /**
    * Registers this instance as ParameterManager's BeamListener, or clears the registration.
    */
   static void setParameterListening(DeviceControl control, boolean enabled) {
      if(enabled) {
         ParameterManager.setBeamListener(control);
      } else {
         ParameterManager.setBeamListener(null);
      }

   }

   // Collects received bytes and splits them into 0xCC 0xAA <len> <payload> <checksum> packets.
   static void readReceivedData(DeviceControl control, byte[] data, int length) {
      // Chunks over 256 bytes are ignored entirely. A chunk that would overflow the buffer is
      // dropped while the bytes already buffered are kept.
      if(length <= 256) {
         if(rxBufLength > 0) {
            new StringBuilder("sTempRxBuf(The previous data):").append(UiUtils.toHexString(rxBuf, rxBufLength));
         }

         if(rxBufLength + length <= 256) {
            System.arraycopy(data, 0, rxBuf, rxBufLength, length);
            rxBufLength += length;
            new StringBuilder("sTempRxBuf(combine):").append(UiUtils.toHexString(rxBuf, rxBufLength));

            // Each pass either breaks to wait for more bytes or removes deleteLen bytes from the
            // front: a whole packet, a header with a bad length, or skipped garbage.
            while(rxBufLength != 0) {
               new StringBuilder("sTempRxBuf(top of while):").append(UiUtils.toHexString(rxBuf, rxBufLength));
               // A lone 0xCC may be the first half of a header, so it is kept until the next chunk
               // arrives.
               if(rxBuf[0] == -52 && rxBufLength == 1) {
                  break;
               }

               int deleteLen;
               // The scan stops at the first 0xCC followed by 0xAA, or at a 0xCC that is the last
               // buffered byte, and deleteLen ends at that index. If no header is found, lastIdx
               // reaches rxBufLength and the whole buffer is dropped. Example: 01 02 CC AA 03
               // gives deleteLen 2, while 01 02 03 gives 3.
               if(rxBuf[0] != -52 || rxBuf[1] != -86) {
                  // skip garbage up to the next packet header
                  deleteLen = 0;
                  int lastIdx = 0;
                  while(true) {
                     if(deleteLen < rxBufLength) {
                        if(rxBuf[deleteLen + 0] != -52 || deleteLen != rxBufLength - 1 && rxBuf[deleteLen + 1] != -86) {
                           lastIdx = deleteLen == rxBufLength - 1 ? rxBufLength : deleteLen;
                           ++deleteLen;
                           continue;
                        }
                     } else {
                        deleteLen = lastIdx;
                     }

                     new StringBuilder("readReceivedData : Error(Packet is incorrect) [")
                           .append(UiUtils.toHexString(rxBuf, deleteLen)).append("] lenDelete=")
                           .append(deleteLen);
                     break;
                  }
               } else {
                  // Header only: wait for the length byte.
                  if(rxBufLength == 2) {
                     break;
                  }

                  if(rxBuf[2] < 0) {
                     // length byte out of range: drop the header and look for the next packet
                     deleteLen = 2;
                  } else {
                     // A whole packet is header, length byte, payload and checksum, so rxBuf[2] +
                     // 4 bytes. Example: CC AA 02 03 10 EB has length 2 and takes 6 bytes. With
                     // fewer buffered, the loop waits for the next chunk.
                     deleteLen = rxBuf[2] + 4;
                     if(rxBufLength < deleteLen) {
                        break;
                     }

                     byte[] packet = Arrays.copyOf(rxBuf, deleteLen);
                     new StringBuilder().append(deviceState.label).append(" : cmd =")
                           .append(UiUtils.toHexString(packet, deleteLen));
                     // Every complete packet reschedules the next poll, whether or not its
                     // checksum later passes.
                     control.restartPoll();
                     if(packetListener != null) {
                        // The listener sees the raw packet and receive time before the checksum is
                        // checked.
                        packetListener.onPacketReceived(packet, deleteLen, System.currentTimeMillis());
                     }

                     // A packet that fails verification is skipped without notice; either way it
                     // is removed from the buffer below.
                     control.verifyAndDispatch(packet, deleteLen);
                  }
               }

               // Stops the loop if a pass would consume nothing, so it cannot spin on the same
               // bytes.
               if(deleteLen <= 0) {
                  break;
               }

               new StringBuilder("delete from sTempRxBuf:").append(UiUtils.toHexString(rxBuf, deleteLen))
                     .append(" lenDelete=").append(deleteLen);
               // Everything is consumed: zero the buffer, and the loop condition ends the pass.
               if(rxBufLength <= deleteLen) {
                  Arrays.fill(rxBuf, (byte)0);
                  rxBufLength = 0;
                  continue;
               }

               // The unconsumed tail moves to the front through a temporary copy and the rest is
               // zeroed, so bytes past rxBufLength stay zero.
               int remaining = rxBufLength - deleteLen;
               byte[] rest = new byte[remaining];
               System.arraycopy(rxBuf, deleteLen, rest, 0, remaining);
               Arrays.fill(rxBuf, (byte)0);
               System.arraycopy(rest, 0, rxBuf, 0, remaining);
               rxBufLength = remaining;
            }

            if(rxBufLength > 0) {
               new StringBuilder("sTempRxBuf(To the next):").append(UiUtils.toHexString(rxBuf, rxBufLength));
            }

            return;
         }
      }

   }

   /**
    * Single listener slot; null turns the raw packet callbacks off.
    */
   public static void setPacketListener(PacketListener listener) {
      packetListener = listener;
   }

   /**
    * The value goes through setValue and commitValue only when fullStatus is set or it differs
    * from the stored value, so repeated poll replies cause no writes. Keys in the long list below
    * set paramChanged, which speeds up polling. SETUP_ID counts only when nonzero, and keys
    * outside the list, such as the setup dimensions, test tone keys and SETUP_UNIT, never count.
    */
   private static void applyParameter(KeyId keyId, int newValue) {
      if(fullStatus || ParameterManager.getValue(keyId) != newValue) {
         ParameterManager.setValue(keyId, newValue);
         ParameterManager.commitValue(keyId, newValue);
         switch(keyId) {
         case KEY_ID_SETUP_ID:
            if(newValue != 0) {
               paramChanged = true;
            }
            break;
         case KEY_ID_SETUP_WIDTH:
         case KEY_ID_SETUP_LENGTH:
         case KEY_ID_SETUP_OFFSET:
         case KEY_ID_SETUP_DISTANCE:
         case KEY_ID_SETUP_TESTTONE:
         case KEY_ID_SETUP_TESTTONE_TIME:
         case KEY_ID_SETUP_TESTTONE_TYPE:
         default:
            break;
         case KEY_ID_SYS_POWER:
         case KEY_ID_SYS_BLUETOOTH_STANDBY:
         case KEY_ID_SYS_VOLUME:
         case KEY_ID_SYS_MUTE:
         case KEY_ID_SYS_INPUT:
         case KEY_ID_SOUND_SWLEVEL:
         case KEY_ID_SOUND_TONE_TREBLE:
         case KEY_ID_SOUND_TONE_BASS:
         case KEY_ID_SOUND_OUTPUT:
         case KEY_ID_DSP:
         case KEY_ID_SOUND_ENHANCER:
         case KEY_ID_SOUND_UNIVOLUME:
         case KEY_ID_SOUND_CLEARVOICE:
         case KEY_ID_SOUND_DIALOGLIFT:
         case KEY_ID_SOUND_ADAPTIVEDRC:
         case KEY_ID_SOUND_BASSEXT:
         case KEY_ID_SOUND_MODE:
         case KEY_ID_ASSIGN_TVINPUT:
         case KEY_ID_ASSIGN_AUX1:
         case KEY_ID_ASSIGN_AUX2:
         case KEY_ID_ASSIGN_HDMI1:
         case KEY_ID_ASSIGN_HDMI2:
         case KEY_ID_ASSIGN_HDMI3:
         case KEY_ID_ASSIGN_HDMI4:
         case KEY_ID_ASSIGN_ARC:
         case KEY_ID_INTELLIBEAM_STATE:
         case KEY_ID_BEAM_CHLEVEL_FL:
         case KEY_ID_BEAM_CHLEVEL_FR:
         case KEY_ID_BEAM_CHLEVEL_C:
         case KEY_ID_BEAM_CHLEVEL_SL:
         case KEY_ID_BEAM_CHLEVEL_SR:
         case KEY_ID_BEAM_ANGLE_FL:
         case KEY_ID_BEAM_ANGLE_FR:
         case KEY_ID_BEAM_ANGLE_C:
         case KEY_ID_BEAM_ANGLE_SL:
         case KEY_ID_BEAM_ANGLE_SR:
         case KEY_ID_BEAM_LENGTH_M_FL:
         case KEY_ID_BEAM_LENGTH_M_FR:
         case KEY_ID_BEAM_LENGTH_M_C:
         case KEY_ID_BEAM_LENGTH_M_SL:
         case KEY_ID_BEAM_LENGTH_M_SR:
         case KEY_ID_BEAM_FOCAL_M_FL:
         case KEY_ID_BEAM_FOCAL_M_FR:
         case KEY_ID_BEAM_FOCAL_M_C:
         case KEY_ID_BEAM_FOCAL_M_SL:
         case KEY_ID_BEAM_FOCAL_M_SR:
         case KEY_ID_BEAM_LENGTH_F_FL:
         case KEY_ID_BEAM_LENGTH_F_FR:
         case KEY_ID_BEAM_LENGTH_F_C:
         case KEY_ID_BEAM_LENGTH_F_SL:
         case KEY_ID_BEAM_LENGTH_F_SR:
         case KEY_ID_BEAM_FOCAL_F_FL:
         case KEY_ID_BEAM_FOCAL_F_FR:
         case KEY_ID_BEAM_FOCAL_F_C:
         case KEY_ID_BEAM_FOCAL_F_SL:
         case KEY_ID_BEAM_FOCAL_F_SR:
         case KEY_ID_IMG_LOCATION_STATE:
         case KEY_ID_IMG_LOCATION_LCH:
         case KEY_ID_IMG_LOCATION_RCH:
         case KEY_ID_TARGET_ANGLE:
         case KEY_ID_VOLUME_TRIM:
         case KEY_ID_DISP_DIMMER:
         case KEY_ID_DISP_OSD_LANGUAGE:
         case KEY_ID_DISP_STATE_SETUP:
         case KEY_ID_DISP_STATE_OPTION:
         case KEY_ID_DISP_STATE_DISABLE:
         case KEY_ID_BLUETOOTH_CODEC:
         case KEY_ID_BEAM_OUTPUT_CH:
         case KEY_ID_HDMI_CEC_STATE:
         case KEY_ID_HDMI_CEC_ADDRESS:
            paramChanged = true;
         }
      }

   }

   /**
    * Command 64 carries bytes 0 and 2 of the code that ParameterManager returns for the name, so
    * that array must hold at least 3 bytes.
    */
   private void sendRemoteCommand(String command) {
      byte[] code = ParameterManager.getRemoteCode(command);
      this.sendPacket(new byte[]{(byte)64, code[0], code[2]});
   }

   /**
    * Re-evaluates the poll at once, so disabling cancels a pending poll and enabling schedules one
    * when statusFlags is 53.
    */
   private void setPollEnabled(boolean enabled) {
      pollEnabled = enabled;
      this.restartPoll();
   }

   // A packet is valid when the low byte of the sum from the length byte on is zero.
   private void verifyAndDispatch(byte[] packet, int len) {
      int checksum = 0;

      int contentLen;
      byte cmd;
      // The sum runs from the length byte at index 2 through the checksum. Summing signed Java
      // bytes agrees with unsigned bytes modulo 256. Example: CC AA 02 03 10 EB sums 2 + 3 + 16 -
      // 21 = 0.
      for(contentLen = 2; contentLen < len; ++contentLen) {
         checksum += packet[contentLen];
      }

      // At least 4 bytes are required: header, length byte and command byte.
      if((checksum & 255) == 0 && len >= 4 && len <= packet.length) {
         cmd = packet[3];
         // The length byte counts the command plus its content, so the content is contentLen - 1
         // bytes starting at index 4. Example: length 2 with command 3 yields one content byte.
         contentLen = packet[2];
         if(contentLen >= 1 && contentLen + 3 <= len) {
            byte[] content = new byte[contentLen - 1];
            System.arraycopy(packet, 4, content, 0, contentLen - 1);
            this.dispatchCommand(cmd, content);
         }
      }

   }

   /**
    * Splits a combined status frame into per-group commands and dispatches each one, so every
    * value passes through the same decoders and applyParameter as a single reply. frame[0] must be
    * 0 and the frame at least 12 bytes long. full is true only for the first frame at init step 3,
    * which forces every value to be written.
    */
   private void parseStatusFrame(byte[] frame, boolean full) {
      int totalLen = frame.length;
      if(totalLen >= 12 && frame[0] == 0) {
         fullStatus = full;
         // One 4-byte buffer is reused for every slice. Slices shorter than 4 bytes leave earlier
         // bytes in its tail, so each decoder must use only the leading bytes it needs.
         byte[] buf = new byte[4];
         System.arraycopy(frame, 1, buf, 0, 1);
         this.dispatchCommand(16, buf);
         System.arraycopy(frame, 2, buf, 0, 1);
         this.dispatchCommand(17, buf);
         System.arraycopy(frame, 3, buf, 0, 2);
         this.dispatchCommand(18, buf);
         System.arraycopy(frame, 5, buf, 0, 1);
         this.dispatchCommand(19, buf);
         System.arraycopy(frame, 6, buf, 0, 2);
         this.dispatchCommand(20, buf);
         System.arraycopy(frame, 8, buf, 0, 4);
         this.dispatchCommand(21, buf);
         // The tail after byte 11 is parsed only when it is exactly 9 bytes (the room setup group)
         // or exactly 28 bytes (input assignment, volume trim, beam block, display state and
         // codec). Any other tail is ignored.
         totalLen -= 12;
         if(totalLen > 0) {
            if(totalLen == 9) {
               byte[] setupBuf = new byte[9];
               System.arraycopy(frame, 12, setupBuf, 0, 9);
               this.dispatchCommand(23, setupBuf);
            } else if(totalLen == 28) {
               byte[] beamBuf = new byte[21];
               System.arraycopy(frame, 12, buf, 0, 4);
               this.dispatchCommand(24, buf);
               System.arraycopy(frame, 16, buf, 0, 1);
               this.dispatchCommand(29, buf);
               System.arraycopy(frame, 17, beamBuf, 0, 21);
               this.dispatchCommand(26, beamBuf);
               System.arraycopy(frame, 38, buf, 0, 1);
               this.dispatchCommand(31, buf);
               System.arraycopy(frame, 39, buf, 0, 1);
               this.dispatchCommand(32, buf);
            }
         }
      }

      // Lowered on every return, including rejected frames, so later replies write only changed
      // values.
      fullStatus = false;
   }

   /**
    * Only id 5 and ids 16 to 63 are sent, as the 2-byte command 3 query; other ids send nothing.
    * Example: id 26 is framed as CC AA 02 03 1A E1, because 2 + 3 + 26 = 31 and -31 & 255 = 225.
    */
   private void sendComInfoRequest(byte queryType) {
      byte[] query = new byte[2];
      if(queryType != 5 && (queryType < 16 || queryType > 63)) {
         StringBuilder msg = new StringBuilder();
         msg.append("DeviceControl.sendComInfoRequest() : illegal command requested id=[");
         msg.append(String.format("", new Object[]{Byte.valueOf(queryType)}));
         msg.append("]");
      } else {
         query[0] = (byte)3;
         query[1] = queryType;
         this.sendPacket(query);
      }

   }

   /**
    * Reads deviceState without a null check, so it must have been created first.
    */
   public static String getDeviceAddress() {
      return deviceState.address;
   }

   /**
    * Moves the init state machine toward nextState and handles out-of-order requests. Requests 0,
    * 1, 3, 4 and 6 are handled, while 2 and 5 change nothing. Abort, an unknown system, success
    * and an out-of-order done all clear the init handler, which cancels initTimeoutTask.
    */
   final void runInitStep(int nextState) {
      int prevState = initState;
      switch(nextState) {
      case 0:
         StringBuilder builder = new StringBuilder();
         builder.append("checkInitSequence() - ");
         builder.append(initState);
         builder.append(" : initialize sequence is aborted");
         initState = 0;
         getInitHandler().removeCallbacksAndMessages(null);
         break;
      case 1:
         // A start request in the middle of a sequence restarts it from scratch rather than being
         // refused.
         if(initState != 0 && initState != 6) {
            StringBuilder startMsg = new StringBuilder();
            startMsg.append("checkInitSequence() - ");
            startMsg.append(initState);
            startMsg.append(" : illegal request \"INI_SEQ_START\" ");
            initState = 0;
         }

         // Always true after the reset above. Retries are cleared, the start packet goes out, and
         // the sequence waits at 2 for command 4.
         if(initState == 0 || initState == 6) {
            this.sendRetries = 0;
            this.startInitSequence();
            initState = 2;
         }
         break;
      case 3:
         // Either way the state ends at 3.
         if(initState == 2) {
            initState = 3;
         } else {
            StringBuilder waitMsg = new StringBuilder();
            waitMsg.append("checkInitSequence() - ");
            waitMsg.append(initState);
            waitMsg.append(" : illegal request \"INI_SEQ_WAIT_PRM\" ");
            initState = 3;
         }
         break;
      case 4:
         if(initState == 3) {
            // The first status frame cancels the start timeout; isKnownSystem then decides whether
            // the sequence continues.
            getInitHandler().removeCallbacksAndMessages(null);
            if(ParameterManager.isKnownSystem()) {
               // report control: the newer models also report their extended items
               if(ParameterManager.isExtendedModel()) {
                  this.sendPacket(new byte[]{(byte)2, (byte)1});
               } else {
                  this.sendPacket(new byte[]{(byte)2, (byte)0});
               }

               initState = 5;
            } else {
               // resetConnection runs abortInit while the state is still 3, which sets it to 0.
               // The assignment after it then parks the state at 6, which abortInit leaves alone.
               this.resetConnection(true, 1);
               initState = 6;
               StringBuilder unknownMsg = new StringBuilder();
               unknownMsg.append("checkInitSequence() - ");
               unknownMsg.append(initState);
               unknownMsg.append(" : unknown system (abort)");
            }
         } else {
            StringBuilder reportMsg = new StringBuilder();
            reportMsg.append("checkInitSequence() - ");
            reportMsg.append(initState);
            reportMsg.append(" : illegal request \"INI_SEQ_SEND_RPT\" ");
            initState = 5;
         }

         // Arms a 5 s timeout for the ack of command 2; state 5 is set only in this step.
         if(initState == 5) {
            getInitHandler().postDelayed(this.initTimeoutTask, 5000L);
         }
         break;
      case 6:
         // Success: statusFlags becomes 53, which has bit 32 set for sending and lets restartPoll
         // schedule polling.
         if(initState == 5) {
            StringBuilder doneMsg = new StringBuilder();
            doneMsg.append("checkInitSequence() - ");
            doneMsg.append(initState);
            doneMsg.append(" : initialize sequence is done !");
            initState = 6;
            this.setStatusFlags((byte)53);
            if(this.initDoneListener != null) {
               this.initDoneListener.onSynced();
            }

            getInitHandler().removeCallbacksAndMessages(null);
         } else {
            StringBuilder illegalDoneMsg = new StringBuilder();
            illegalDoneMsg.append("checkInitSequence() - ");
            illegalDoneMsg.append(initState);
            illegalDoneMsg.append(" : illegal request \"INI_SEQ_DONE\" ");
            // A done request outside state 5, such as a command 2 ack arriving after sync, drops
            // the state to 0 and reports a disconnect.
            initState = 0;
            this.notifyDisconnect();
            getInitHandler().removeCallbacksAndMessages(null);
         }
      }

      StringBuilder logMsg = new StringBuilder();
      logMsg.append("checkInitSequence() : current=");
      logMsg.append(prevState);
      logMsg.append("/6, request=");
      logMsg.append(nextState);
      logMsg.append("/6, result=");
      logMsg.append(initState);
      logMsg.append("/6");
   }

   /**
    * Delta 1 counts up to a ceiling of 3. Delta 255 counts down, but not below 0 and not once the
    * count is at 3, so 3 sticks unless the public field is written directly. Any other delta, such
    * as 0, only reads the count. Example: 2 plus 1 gives 3, and a following 255 leaves it at 3.
    */
   private static int adjustReconnectCount(int delta) {
      if(delta == 1) {
         ++reconnectAttempts;
         if(reconnectAttempts > 3) {
            reconnectAttempts = 3;
         }
      } else if(delta == 255 && reconnectAttempts != 0 && reconnectAttempts != 3) {
         --reconnectAttempts;
      }

      return reconnectAttempts;
   }

   /**
    * Always returns 0.
    */
   static int resetSendRetries(DeviceControl control) {
      control.sendRetries = 0;
      return 0;
   }

   public static DeviceInfo getDeviceState() {
      return deviceState;
   }

   /**
    * Every send restarts the poll timer. Bytes are written only in connection state 3 and are
    * dropped otherwise.
    */
   private void sendBytes(byte[] data) {
      this.restartPoll();
      if(btConnection != null && btConnection.getState() == 3) {
         btConnection.write(data);
      }

   }

   /**
    * decodeInitStatus must return at least 7 values. Elements 2 and 6 are also kept on deviceState
    * as model and index, and all seven are stored as status entries in statusKeys order.
    */
   private static void applyStatusReport(byte[] payload) {
      int[] values = PacketDecoder.decodeInitStatus(payload);
      int[] extraKeys = new int[]{};
      int[] statusKeys = new int[]{DeviceStatusKeys.CONNECTION, DeviceStatusKeys.DEVICE_NAME, DeviceStatusKeys.DEVICE_MODEL, DeviceStatusKeys.DEVICE_VERSION, DeviceStatusKeys.DEVICE_STATE, DeviceStatusKeys.DEVICE_REGION, DeviceStatusKeys.DEVICE_OPTIONS};
      deviceState.model = values[2];
      deviceState.index = values[6];
      for(int idx = 0; idx < 7; ++idx) {
         ParameterManager.setStatus(statusKeys[idx], values[idx]);
      }

   }

   /**
    * Uses the same state 3 test that sendBytes applies before writing.
    */
   public static boolean isBluetoothConnected() {
      return btConnection != null && btConnection.getState() == 3;
   }

   public static byte getStatusFlags() {
      return statusFlags;
   }

   /**
    * Package-level entry that requests init step 1.
    */
   static void startInit(DeviceControl control) {
      control.runInitStep(1);
   }

   /**
    * Lazy, with the same Looper rule as getPollHandler.
    */
   static Handler getInitHandler() {
      if(initHandler == null) {
         initHandler = new Handler();
      }

      return initHandler;
   }

   /**
    * Lazy, with the same Looper rule as getPollHandler; sendDelayed clears it wholesale.
    */
   static Handler getQueueHandler() {
      if(queueHandler == null) {
         queueHandler = new Handler();
      }

      return queueHandler;
   }

   /**
    * Each new instance replaces selfRef, so it points at the latest one. setupValues is seeded in
    * the order onBeamChanged indexes it. deviceState is created only while still null; at that
    * point, a connection left in a nonzero state by earlier use is reset.
    */
   public DeviceControl(Context context) {
      this.appContext = context;
      selfRef = new WeakReference(this);
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      this.setupValues = new int[]{ParameterManager.getValue(KeyId.KEY_ID_SETUP_ID), ParameterManager.getValue(KeyId.KEY_ID_SETUP_WIDTH), ParameterManager.getValue(KeyId.KEY_ID_SETUP_LENGTH), ParameterManager.getValue(KeyId.KEY_ID_SETUP_OFFSET), ParameterManager.getValue(KeyId.KEY_ID_SETUP_DISTANCE)};
      if(deviceState == null) {
         deviceState = new DeviceInfo();
         if(btConnection != null && getConnectionState() != 0) {
            this.resetConnection(true, 0);
         }
      }

   }

   @Override
   public final void onFinished() {
      CompletionListener callback;
      // With bit 32 of statusFlags clear, the connection status entry is zeroed and the device
      // info is replaced; with the bit set, both are kept.
      if((statusFlags & 32) == 0) {
         ParameterManager.setStatus(DeviceStatusKeys.CONNECTION, 0);
         deviceState = new DeviceInfo();
      }

      // The listener is held weakly and skipped if it has been collected.
      if(listenerRef != null) {
         callback = (CompletionListener)listenerRef.get();
         if(callback != null) {
            callback.onComplete();
         }
      }

   }

   /**
    * restartPoll follows at once, so polling starts or stops with the new value.
    */
   public final void setStatusFlags(byte flags) {
      statusFlags = flags;
      this.restartPoll();
   }

   /**
    * Ignored until attachActivity has created the connector.
    */
   public final void handleActivityResult(int requestCode, int resultCode, Intent data, Activity callingActivity) {
      if(this.connector != null) {
         this.connector.handleActivityResult(requestCode, resultCode, data, callingActivity);
      }

   }

   /**
    * Must run before beginConnect, startConnection, isConnectBusy and handleActivityResult can
    * reach the connector; without it they do nothing. It also creates the ParameterManager that
    * setStatusListener and getParameters depend on.
    */
   public final void attachActivity(Activity host) {
      this.connector = new DeviceConnector(host, this);
      this.connector.setCallback(this);
      this.parameters = new ParameterManager(host);
   }

   public final void setDisconnectListener(ConnectionListener listener) {
      this.disconnectListener = listener;
   }

   public final void setInitDoneListener(SyncListener listener) {
      this.initDoneListener = listener;
   }

   /**
    * The listener is kept weakly for onFinished. Once attachActivity has run, it is also
    * registered as a SettingListener, so it must implement both interfaces or the cast fails.
    */
   public final void setStatusListener(CompletionListener listener) {
      listenerRef = new WeakReference(listener);
      if(this.parameters != null) {
         ParameterManager.setSettingListener((SettingListener)listener);
      }

   }

   /**
    * Maps a key to the query id of the reply group that holds it and sends that query at once.
    * Example: KEY_ID_SOUND_TONE_BASS maps to 20, the command whose reply dispatchCommand decodes
    * into treble and bass. Keys without a group fall back to 5, which the check below skips, so
    * nothing is sent.
    */
   public final void requestParamSend(KeyId id) {
      byte cmdId = 5;
      byte retId;
      switch(id) {
      case KEY_ID_SYS_POWER:
      case KEY_ID_SYS_BLUETOOTH_STANDBY:
         retId = 16;
         break;
      case KEY_ID_SYS_INPUT:
         retId = 17;
         break;
      case KEY_ID_SYS_VOLUME:
      case KEY_ID_SYS_MUTE:
         retId = 18;
         break;
      case KEY_ID_SOUND_SWLEVEL:
         retId = 19;
         break;
      case KEY_ID_SOUND_TONE_TREBLE:
      case KEY_ID_SOUND_TONE_BASS:
         retId = 20;
         break;
      case KEY_ID_SOUND_OUTPUT:
      case KEY_ID_SOUND_CLEARVOICE:
      case KEY_ID_SOUND_ENHANCER:
      case KEY_ID_SOUND_UNIVOLUME:
      case KEY_ID_SOUND_DIALOGLIFT:
      case KEY_ID_SOUND_ADAPTIVEDRC:
      case KEY_ID_SOUND_BASSEXT:
      case KEY_ID_SOUND_MODE:
      case KEY_ID_DSP:
         retId = 21;
         break;
      case KEY_ID_INTELLIBEAM_STATE:
      case KEY_ID_INTELLIBEAM_MODE:
      case KEY_ID_INTELLIBEAM_CMND:
         retId = 25;
         break;
      case KEY_ID_SETUP_UNIT:
      case KEY_ID_BEAM_CHLEVEL_FL:
      case KEY_ID_BEAM_CHLEVEL_FR:
      case KEY_ID_BEAM_CHLEVEL_C:
      case KEY_ID_BEAM_CHLEVEL_SL:
      case KEY_ID_BEAM_CHLEVEL_SR:
      case KEY_ID_BEAM_ANGLE_FL:
      case KEY_ID_BEAM_ANGLE_FR:
      case KEY_ID_BEAM_ANGLE_C:
      case KEY_ID_BEAM_ANGLE_SL:
      case KEY_ID_BEAM_ANGLE_SR:
      case KEY_ID_BEAM_LENGTH_M_FL:
      case KEY_ID_BEAM_LENGTH_M_FR:
      case KEY_ID_BEAM_LENGTH_M_C:
      case KEY_ID_BEAM_LENGTH_M_SL:
      case KEY_ID_BEAM_LENGTH_M_SR:
      case KEY_ID_BEAM_FOCAL_M_FL:
      case KEY_ID_BEAM_FOCAL_M_FR:
      case KEY_ID_BEAM_FOCAL_M_C:
      case KEY_ID_BEAM_FOCAL_M_SL:
      case KEY_ID_BEAM_FOCAL_M_SR:
      case KEY_ID_BEAM_LENGTH_F_FL:
      case KEY_ID_BEAM_LENGTH_F_FR:
      case KEY_ID_BEAM_LENGTH_F_C:
      case KEY_ID_BEAM_LENGTH_F_SL:
      case KEY_ID_BEAM_LENGTH_F_SR:
      case KEY_ID_BEAM_FOCAL_F_FL:
      case KEY_ID_BEAM_FOCAL_F_FR:
      case KEY_ID_BEAM_FOCAL_F_C:
      case KEY_ID_BEAM_FOCAL_F_SL:
      case KEY_ID_BEAM_FOCAL_F_SR:
      case KEY_ID_BEAM_SETUP:
         retId = 26;
         break;
      case KEY_ID_ASSIGN_TVINPUT:
      case KEY_ID_ASSIGN_AUX1:
      case KEY_ID_ASSIGN_AUX2:
      case KEY_ID_ASSIGN_HDMI1:
      case KEY_ID_ASSIGN_HDMI2:
      case KEY_ID_ASSIGN_HDMI3:
      case KEY_ID_ASSIGN_HDMI4:
      case KEY_ID_ASSIGN_ARC:
         retId = 24;
         break;
      case KEY_ID_SETUP_ID:
      case KEY_ID_SETUP_WIDTH:
      case KEY_ID_SETUP_LENGTH:
      case KEY_ID_SETUP_OFFSET:
      case KEY_ID_SETUP_DISTANCE:
         retId = 23;
         break;
      case KEY_ID_IMG_LOCATION_STATE:
         retId = 27;
         break;
      case KEY_ID_TARGET_ANGLE:
         retId = 28;
         break;
      case KEY_ID_VOLUME_TRIM:
         retId = 29;
         break;
      case KEY_ID_DISP_DIMMER:
      case KEY_ID_DISP_OSD_LANGUAGE:
         retId = 30;
         break;
      case KEY_ID_DISP_STATE_SETUP:
      case KEY_ID_DISP_STATE_OPTION:
      case KEY_ID_DISP_STATE_DISABLE:
         retId = 31;
         break;
      case KEY_ID_BLUETOOTH_CODEC:
         retId = 32;
         break;
      case KEY_ID_BEAM_OUTPUT_CH:
         retId = 33;
         break;
      case KEY_ID_HDMI_CEC_STATE:
      case KEY_ID_HDMI_CEC_ADDRESS:
         retId = 35;
         break;
      case KEY_ID_IMG_LOCATION_LCH:
      case KEY_ID_IMG_LOCATION_RCH:
      case KEY_ID_SETUP_TESTTONE:
      case KEY_ID_SETUP_TESTTONE_TIME:
      case KEY_ID_SETUP_TESTTONE_TYPE:
      default:
         retId = cmdId;
      }

      if(retId != 5) {
         this.sendDelayed(retId, 0);
      }

   }

   @Override
   public final void onBeamChanged(KeyId id, int oldVal, int newVal, boolean forced) {
      if(forced || newVal != oldVal) {
         String remoteCmd = "";
         // Its sign picks up or down for the stepped keys; a forced edit with equal values gives 0
         // and so picks down.
         int diff = newVal - oldVal;
         switch(id) {
         case KEY_ID_DSP:
            // An index missing from dspNameTable sends nothing and queues no read-back.
            remoteCmd = (String)PacketDecoder.dspNameTable.get(newVal, "");
            if(!remoteCmd.equals("")) {
               this.sendDelayed((byte)21, 100);
            }
            break;
         case KEY_ID_SOUND_CLEARVOICE:
            if(newVal == 1) {
               remoteCmd = "REM_CLEARVOICE_ON";
            } else {
               remoteCmd = "REM_CLEARVOICE_OFF";
            }

            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_ENHANCER:
            if(newVal == 1) {
               remoteCmd = "REM_ENHANCER_ON";
            } else {
               remoteCmd = "REM_ENHANCER_OFF";
            }

            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_UNIVOLUME:
            if(newVal == 1) {
               remoteCmd = "REM_UNIVOLUME_ON";
            } else {
               remoteCmd = "REM_UNIVOLUME_OFF";
            }

            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_DIALOGLIFT:
            if(newVal == 1) {
               remoteCmd = "REM_DIALOGLIFG_ON";
            } else {
               remoteCmd = "REM_DIALOGLIFG_OFF";
            }

            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_ADAPTIVEDRC:
            // Adaptive DRC uses direct command 69 with 1 or 0 instead of a remote command.
            byte drcCmd = 69;
            byte drcValue;
            if(newVal == 1) {
               drcValue = 1;
            } else {
               drcValue = 0;
            }

            this.sendPacket(new byte[]{drcCmd, drcValue});
            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_BASSEXT:
            if(newVal == 1) {
               remoteCmd = "REM_BASSEXT_ON";
            } else {
               remoteCmd = "REM_BASSEXT_OFF";
            }

            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SOUND_MODE:
            remoteCmd = (String)PacketDecoder.surroundTable.get(newVal, "");
            this.sendDelayed((byte)21, 100);
            break;
         case KEY_ID_SYS_POWER:
            // Values other than 0 and 1 send nothing, and no read-back is queued.
            if(newVal == 0) {
               this.sendRemoteCommand("REM_POWER_STANDBY");
            } else if(newVal == 1) {
               this.sendRemoteCommand("REM_POWER_ON");
            }
            break;
         case KEY_ID_SYS_BLUETOOTH_STANDBY:
            boolean standbyOn;
            byte standbyCmd;
            byte[] stPacket;
            if(newVal == 1) {
               standbyOn = true;
            } else {
               standbyOn = false;
            }

            // Bluetooth standby uses direct command 66 with 1 or 0, then reads group 16 back.
            standbyCmd = 66;
            stPacket = new byte[2];
            stPacket[0] = standbyCmd;
            if(standbyOn) {
               stPacket[1] = 1;
            } else {
               stPacket[1] = 0;
            }

            this.sendPacket(stPacket);
            this.sendDelayed((byte)16, 100);
            break;
         case KEY_ID_SYS_VOLUME:
            // Only the first step of a run sends REM_VOLUME_UP or REM_VOLUME_DOWN. Later steps
            // send nothing while volumeChanging is set, but still queue read-back 18, whose
            // in-range reply clears the hold. Example: three steps within 100 ms send one remote
            // command and, after coalescing, one query.
            if(!volumeChanging) {
               if(diff > 0) {
                  remoteCmd = "REM_VOLUME_UP";
               } else {
                  remoteCmd = "REM_VOLUME_DOWN";
               }

               volumeChanging = true;
            } else {
               remoteCmd = "";
            }

            this.sendDelayed((byte)18, 100);
            break;
         case KEY_ID_SYS_MUTE:
            if(newVal == 1) {
               remoteCmd = "REM_MUTE_ON";
            } else {
               remoteCmd = "REM_MUTE_OFF";
            }

            this.sendDelayed((byte)18, 100);
            break;
         case KEY_ID_SYS_INPUT:
            // An input change queues both the input group and the sound group, and only when the
            // index has a name in the table.
            remoteCmd = (String)PacketDecoder.inputNameTable.get(newVal, "");
            if(!remoteCmd.equals("")) {
               this.sendDelayed((byte)17, 100);
               this.sendDelayed((byte)21, 100);
            }
            break;
         case KEY_ID_SETUP_ID:
            this.setupValues[0] = newVal;
            int[] setup = this.setupValues;
            // Command 67 carries the setup type from setupIdTable and the four cached dimensions
            // as big-endian 16-bit pairs. Example: a width of 350 (0x015E) becomes 0x01, 0x5E. An
            // id missing from the table gives the -1 fallback and sends nothing; no read-back is
            // queued.
            Byte setupType = (Byte)PacketDecoder.setupIdTable.get(setup[0], Byte.valueOf((byte)-1));
            if(setupType != -1) {
               this.sendPacket(new byte[]{(byte)67, setupType, (byte)((65280 & setup[1]) >> 8), (byte)(setup[1] & 255), (byte)((65280 & setup[2]) >> 8), (byte)(setup[2] & 255), (byte)((65280 & setup[3]) >> 8), (byte)(setup[3] & 255), (byte)((65280 & setup[4]) >> 8), (byte)(setup[4] & 255)});
            }
            break;
         case KEY_ID_SETUP_WIDTH:
            // Dimension edits only update the cache and reach the device with the next SETUP_ID
            // change, so they must be set before it.
            this.setupValues[1] = newVal;
            break;
         case KEY_ID_SETUP_LENGTH:
            this.setupValues[2] = newVal;
            break;
         case KEY_ID_SETUP_OFFSET:
            this.setupValues[3] = newVal;
            break;
         case KEY_ID_SETUP_DISTANCE:
            this.setupValues[4] = newVal;
            break;
         case KEY_ID_SOUND_SWLEVEL:
            if(diff > 0) {
               remoteCmd = "REM_SWLEVEL_UP";
            } else {
               remoteCmd = "REM_SWLEVEL_DOWN";
            }

            this.sendDelayed((byte)19, 100);
            break;
         case KEY_ID_SOUND_TONE_TREBLE:
            if(diff > 0) {
               remoteCmd = "REM_TONE_TREBLE_UP";
            } else {
               remoteCmd = "REM_TONE_TREBLE_DOWN";
            }

            this.sendDelayed((byte)20, 100);
            break;
         case KEY_ID_SOUND_TONE_BASS:
            if(diff > 0) {
               remoteCmd = "REM_TONE_BASS_UP";
            } else {
               remoteCmd = "REM_TONE_BASS_DOWN";
            }

            this.sendDelayed((byte)20, 100);
            break;
         case KEY_ID_SETUP_TESTTONE:
            // If either the time or the type attribute is unavailable (0), the short 2-byte
            // command 68 is sent. Otherwise the tone time and mapped type follow the channel.
            // Missing table entries use the fallback bytes given here.
            int timeAvailable = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_TESTTONE_TIME, ParameterRange.AVAILABLE);
            int typeAvailable = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_TESTTONE_TYPE, ParameterRange.AVAILABLE);
            byte[] tonePacket;
            if(timeAvailable == 0 || typeAvailable == 0) {
               Byte shortChannel = (Byte)PacketDecoder.toneChannelTable.get(newVal, Byte.valueOf((byte)21));
               byte toneCmd = 68;
               tonePacket = new byte[]{toneCmd, shortChannel};
            } else {
               Byte longChannel = (Byte)PacketDecoder.toneChannelTable.get(newVal, Byte.valueOf((byte)21));
               int toneTime = ParameterManager.getValue(KeyId.KEY_ID_SETUP_TESTTONE_TIME);
               int toneTypeIndex = ParameterManager.getValue(KeyId.KEY_ID_SETUP_TESTTONE_TYPE);
               Byte toneType = (Byte)PacketDecoder.toneTypeTable.get(toneTypeIndex, Byte.valueOf((byte)17));
               tonePacket = new byte[]{(byte)68, longChannel, (byte)toneTime, toneType};
            }

            this.sendPacket(tonePacket);
            break;
         case KEY_ID_INTELLIBEAM_MODE:
            byte modeCmd = 70;
            // Command 70 uses 0 when the mode index is missing from the table.
            Byte modeValue = (Byte)PacketDecoder.intelliBeamModeTable.get(newVal, Byte.valueOf((byte)0));
            this.sendPacket(new byte[]{modeCmd, modeValue});
            this.sendDelayed((byte)25, 100);
            break;
         case KEY_ID_INTELLIBEAM_CMND:
            // Queues read-backs of groups 25 and 31 alongside the remote command.
            remoteCmd = (String)PacketDecoder.menuNameTable.get(newVal, "");
            this.sendDelayed((byte)25, 100);
            this.sendDelayed((byte)31, 100);
            break;
         case KEY_ID_SETUP_UNIT:
            // The unit is only stored locally through applyParameter; no packet is sent.
            applyParameter(id, newVal);
            break;
         case KEY_ID_BEAM_CHLEVEL_FL:
         case KEY_ID_BEAM_CHLEVEL_FR:
         case KEY_ID_BEAM_CHLEVEL_C:
         case KEY_ID_BEAM_CHLEVEL_SL:
         case KEY_ID_BEAM_CHLEVEL_SR:
         case KEY_ID_BEAM_ANGLE_FL:
         case KEY_ID_BEAM_ANGLE_FR:
         case KEY_ID_BEAM_ANGLE_C:
         case KEY_ID_BEAM_ANGLE_SL:
         case KEY_ID_BEAM_ANGLE_SR:
         case KEY_ID_BEAM_LENGTH_M_FL:
         case KEY_ID_BEAM_LENGTH_M_FR:
         case KEY_ID_BEAM_LENGTH_M_C:
         case KEY_ID_BEAM_LENGTH_M_SL:
         case KEY_ID_BEAM_LENGTH_M_SR:
         case KEY_ID_BEAM_FOCAL_M_FL:
         case KEY_ID_BEAM_FOCAL_M_FR:
         case KEY_ID_BEAM_FOCAL_M_C:
         case KEY_ID_BEAM_FOCAL_M_SL:
         case KEY_ID_BEAM_FOCAL_M_SR:
         case KEY_ID_BEAM_LENGTH_F_FL:
         case KEY_ID_BEAM_LENGTH_F_FR:
         case KEY_ID_BEAM_LENGTH_F_C:
         case KEY_ID_BEAM_LENGTH_F_SL:
         case KEY_ID_BEAM_LENGTH_F_SR:
         case KEY_ID_BEAM_FOCAL_F_FL:
         case KEY_ID_BEAM_FOCAL_F_FR:
         case KEY_ID_BEAM_FOCAL_F_C:
         case KEY_ID_BEAM_FOCAL_F_SL:
         case KEY_ID_BEAM_FOCAL_F_SR:
            // Command 72 goes out only when both tables know the key; its value is cut to the low
            // byte. Read-back 26 is queued either way.
            if(PacketDecoder.beamParamTypeTable.containsKey(id) && PacketDecoder.beamChannelTable.containsKey(id)) {
               byte beamCmd = 72;
               Byte beamParam = (Byte)PacketDecoder.beamParamTypeTable.get(id);
               Byte beamChannel = (Byte)PacketDecoder.beamChannelTable.get(id);
               this.sendPacket(new byte[]{beamCmd, beamParam, beamChannel, (byte)newVal});
            }

            this.sendDelayed((byte)26, 100);
            break;
         case KEY_ID_BEAM_SETUP:
            // Command 71 sends the whole beam block: unit code, five channel levels and five
            // angles, then five lengths and five focal values. These come from the _M_ set when
            // the unit code is 0 and from the _F_ set otherwise, each cut to its low byte. An
            // unmapped unit (-1) sends nothing, but read-back 26 is still queued.
            byte[] setupPacket = new byte[22];
            setupPacket[0] = 71;
            int unitIndex = ParameterManager.getValue(KeyId.KEY_ID_SETUP_UNIT);
            Byte unitCode = (Byte)PacketDecoder.unitTable.get(unitIndex, Byte.valueOf((byte)-1));
            if(unitCode != -1) {
               setupPacket[1] = unitCode;
               setupPacket[2] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_FL);
               setupPacket[3] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_FR);
               setupPacket[4] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_C);
               setupPacket[5] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_SL);
               setupPacket[6] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_SR);
               setupPacket[7] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_FL);
               setupPacket[8] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_FR);
               setupPacket[9] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_C);
               setupPacket[10] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_SL);
               setupPacket[11] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_SR);
               if(unitCode == 0) {
                  setupPacket[12] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_M_FL);
                  setupPacket[13] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_M_FR);
                  setupPacket[14] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_M_C);
                  setupPacket[15] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_M_SL);
                  setupPacket[16] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_M_SR);
                  setupPacket[17] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_M_FL);
                  setupPacket[18] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_M_FR);
                  setupPacket[19] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_M_C);
                  setupPacket[20] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_M_SL);
                  setupPacket[21] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_M_SR);
               } else {
                  setupPacket[12] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_F_FL);
                  setupPacket[13] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_F_FR);
                  setupPacket[14] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_F_C);
                  setupPacket[15] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_F_SL);
                  setupPacket[16] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_LENGTH_F_SR);
                  setupPacket[17] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_F_FL);
                  setupPacket[18] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_F_FR);
                  setupPacket[19] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_F_C);
                  setupPacket[20] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_F_SL);
                  setupPacket[21] = (byte)ParameterManager.getValue(KeyId.KEY_ID_BEAM_FOCAL_F_SR);
               }

               this.sendPacket(setupPacket);
            }

            this.sendDelayed((byte)26, 100);
            break;
         case KEY_ID_IMG_LOCATION_STATE:
            // Command 73 carries the state as 1 or 0, followed by the left and right channel
            // values; a channel not being edited comes from ParameterManager.
            byte[] locationPacket = new byte[4];
            locationPacket[0] = 73;
            if(id == KeyId.KEY_ID_IMG_LOCATION_STATE) {
               byte locationState;
               if(newVal == 1) {
                  locationState = 1;
               } else {
                  locationState = 0;
               }

               locationPacket[1] = locationState;
            } else {
               locationPacket[1] = (byte)ParameterManager.getValue(KeyId.KEY_ID_IMG_LOCATION_STATE);
            }

            if(id == KeyId.KEY_ID_IMG_LOCATION_LCH) {
               locationPacket[2] = (byte)newVal;
            } else {
               locationPacket[2] = (byte)ParameterManager.getValue(KeyId.KEY_ID_IMG_LOCATION_LCH);
            }

            if(id == KeyId.KEY_ID_IMG_LOCATION_RCH) {
               locationPacket[3] = (byte)newVal;
            } else {
               locationPacket[3] = (byte)ParameterManager.getValue(KeyId.KEY_ID_IMG_LOCATION_RCH);
            }

            this.sendPacket(locationPacket);
            this.sendDelayed((byte)27, 100);
            break;
         case KEY_ID_TARGET_ANGLE:
            // Commands 74 and 75 send the new value cut to its low byte, then read their groups
            // back.
            this.sendPacket(new byte[]{(byte)74, (byte)newVal});
            this.sendDelayed((byte)28, 100);
            break;
         case KEY_ID_VOLUME_TRIM:
            this.sendPacket(new byte[]{(byte)75, (byte)newVal});
            this.sendDelayed((byte)29, 100);
            break;
         case KEY_ID_DISP_DIMMER:
         case KEY_ID_DISP_OSD_LANGUAGE:
            // Command 76 carries the unit code, dimmer and language code. The key being edited
            // uses newVal and the other comes from ParameterManager. An unmapped unit sends
            // nothing, but read-back 30 is still queued.
            byte[] dispPacket = new byte[4];
            dispPacket[0] = (byte)76;
            int dispUnitIndex = ParameterManager.getValue(KeyId.KEY_ID_SETUP_UNIT);
            Byte dispUnitCode = (Byte)PacketDecoder.unitTable.get(dispUnitIndex, Byte.valueOf((byte)-1));
            if(dispUnitCode != -1) {
               dispPacket[1] = dispUnitCode;
               if(id == KeyId.KEY_ID_DISP_DIMMER) {
                  dispPacket[2] = (byte)newVal;
               } else {
                  dispPacket[2] = (byte)ParameterManager.getValue(KeyId.KEY_ID_DISP_DIMMER);
               }

               int languageIndex;
               if(id == KeyId.KEY_ID_DISP_OSD_LANGUAGE) {
                  languageIndex = newVal;
               } else {
                  languageIndex = ParameterManager.getValue(KeyId.KEY_ID_DISP_OSD_LANGUAGE);
               }

               Byte language = (Byte)PacketDecoder.languageTable.get(languageIndex);
               dispPacket[3] = language;
               this.sendPacket(dispPacket);
            }

            this.sendDelayed((byte)30, 100);
            break;
         case KEY_ID_BEAM_OUTPUT_CH:
            // Command 77 with the mapped output channel, then read-back 33.
            this.sendPacket(new byte[]{(byte)77, (Byte)PacketDecoder.outputChannelTable.get(newVal)});
            this.sendDelayed((byte)33, 100);
            break;
         case KEY_ID_HDMI_CTRL:
            // Commands 78 and 79 are sent without any read-back.
            byte hdmiCmd = 78;
            byte hdmiValue;
            if(newVal == 1) {
               hdmiValue = 1;
            } else {
               hdmiValue = 0;
            }

            this.sendPacket(new byte[]{hdmiCmd, hdmiValue});
            break;
         case KEY_ID_HDMI_CEC_COMMAND:
            this.sendPacket(new byte[]{(byte)79, (byte)newVal});
            break;
         default:
            break;
         }

         // An empty name means no remote command for this edit.
         if(!remoteCmd.equals("")) {
            this.sendRemoteCommand(remoteCmd);
         }

         // a volume step stays held until the device reports the new level
         boolean holdVolume;
         if(id == KeyId.KEY_ID_SYS_VOLUME) {
            holdVolume = true;
         } else {
            holdVolume = false;
         }

         // Any edit of another key clears the hold, so the next volume step sends a remote command
         // again.
         volumeChanging = holdVolume;
      }

   }

   /**
    * Creates the connection on first use, then connects unless one of these holds: Bluetooth is
    * off, which reports a disconnect; the address is null, empty or "0", which is ignored; the
    * link is in state 2; or the link is in state 3 and already tied to the saved address. The
    * connect method comes from shared preferences with default 0, and delay is also kept in the
    * static delayBeforeConnect.
    */
   public final void connectDevice(String deviceAddr, boolean delay) {
      if(this.bluetoothAdapter != null) {
         if(btConnection == null) {
            this.initBluetooth();
         }

         if(!this.bluetoothAdapter.isEnabled()) {
            this.notifyDisconnect();
         } else if(btConnection != null && deviceAddr != null && !deviceAddr.equals("") && !deviceAddr.equals("0")) {
            BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(deviceAddr);
            String connectedAddr = ConnectionPrefs.getConnectedAddress(this.appContext);
            int connectionState = btConnection.getState();
            if(connectionState != 2 && (connectionState != 3 || !deviceAddr.equals(connectedAddr))) {
               if(deviceState == null) {
                  deviceState = new DeviceInfo();
               }

               deviceState.address = deviceAddr;
               SharedPreferences prefs = this.appContext.getSharedPreferences("file_connected_method", 0);
               int connectedMethod = prefs.getInt("key_connected_method", 0);
               delayBeforeConnect = delay;
               btConnection.connect(remoteDevice, connectedMethod, delayBeforeConnect);
            }
         }

      }
   }

   /**
    * Stops and drops the connection, then picks the next statusFlags. Error code 1 forces 16;
    * otherwise 19 and 53 become 19, 65 stays 65, and anything else becomes 16. None of these is
    * 53, so setStatusFlags also cancels polling, and abortInit ends any sequence in progress.
    * Example: a drop after sync (53) with code 0 leaves 19.
    */
   public final void resetConnection(boolean disconnectNotify, int errorCode) {
      if(disconnectNotify) {
         this.notifyDisconnect();
      }

      if(btConnection != null) {
         btConnection.stop();
         btConnection = null;
      }

      byte flags = 16;
      switch(errorCode) {
      case 1:
         flags = 16;
         break;
      default:
         switch(statusFlags) {
         case 19:
         case 53:
            flags = 19;
            break;
         case 65:
            flags = 65;
         }
      }

      this.setStatusFlags(flags);
      this.abortInit();
   }

   /**
    * Marks a connect as requested, lets the connector start it and turns polling on. The poll is
    * scheduled only once statusFlags reaches 53.
    */
   public final void beginConnect(boolean requested, Activity activity) {
      connectRequested = true;
      if(this.connector != null) {
         this.connector.resetConnection(requested, activity);
      }

      this.setPollEnabled(true);
   }

   /**
    * Always stops polling and clears connectRequested first. When connected is false, the
    * connector's markBackground is called only while fewer than 3 reconnect attempts are counted.
    * When true, the link state decides: 0 or 4 calls markBackground, or resets the link if there
    * is no connector; 2 or 3 resets the link; 1 does nothing.
    */
   public final void handleConnectionChange(boolean connected, boolean disconnectNotify) {
      this.setPollEnabled(false);
      connectRequested = false;
      if(!connected) {
         if(this.connector != null) {
            selfRef.get();
            // Delta 0 only reads the current attempt count.
            if(adjustReconnectCount(0) < 3) {
               this.connector.markBackground();
            }
         }

      } else {
         switch(getConnectionState()) {
         case 0:
         case 4:
            if(this.connector != null) {
               this.connector.markBackground();
            } else {
               this.resetConnection(disconnectNotify, 0);
            }
            break;
         case 2:
         // States 2 and 3 fall through into the empty case 1, which ends the switch.
         case 3:
            this.resetConnection(disconnectNotify, 0);
         case 1:
         }
      }

   }

   // Frames the payload as 0xCC 0xAA <len> <payload> <checksum>.
   public final void sendPacket(byte[] data) {
      // Nothing is framed or sent unless bit 32 of statusFlags is set.
      if((statusFlags & 32) != 0) {
         byte len;
         byte[] frame;
         // Up to 124 payload bytes keeps the frame within 128 bytes and the length byte below 128,
         // which readReceivedData requires of received packets. A longer payload becomes an empty
         // frame.
         if(data.length <= 124) {
            len = (byte)data.length;
            frame = new byte[len + 4];
            frame[0] = -52;
            frame[1] = -86;
            frame[2] = (byte)len;
            // The sum starts with the length byte, matching verifyAndDispatch, which sums from
            // index 2. Example: payload 03 10 gives 2 + 3 + 16 = 21 and checksum 235 (0xEB).
            int sum = len;
            int dataIdx = 0;
            int writePos = 3;

            for(; dataIdx < len; ++writePos) {
               frame[writePos] = data[dataIdx];
               sum += data[dataIdx];
               ++dataIdx;
            }

            // Negating the sum makes the total from length byte through checksum 0 modulo 256.
            frame[writePos] = (byte)(-sum & 255);
         } else {
            frame = new byte[0];
         }

         this.sendBytes(frame);
      }

   }

   /**
    * Does nothing until attachActivity has created the connector.
    */
   public final void startConnection(Activity activity) {
      if(this.connector != null) {
         this.connector.connectSavedDevice(activity);
      }

   }

   /**
    * Sends the bytes unchanged: no header or checksum is added, only the same flag gate and
    * 124-byte limit apply. A longer array is dropped rather than turned into an empty frame.
    */
   public final void sendChecked(byte[] payload) {
      if((statusFlags & 32) != 0) {
         if(payload.length <= 124) {
            this.sendBytes(payload);
         }
      }

   }

   /**
    * Reports false while no connector exists.
    */
   public final boolean isConnectBusy() {
      return this.connector != null?this.connector.isConnectBusy():false;
   }

   /**
    * Creates the shared ConnectionManager, or rebinds an existing one to connectHandler, so
    * connection events always reach the static handler.
    */
   public final void initBluetooth() {
      if(btConnection == null) {
         btConnection = new ConnectionManager(this.appContext, connectHandler);
      } else {
         btConnection.setHandler(connectHandler);
      }

   }

   /**
    * Null until attachActivity has run.
    */
   public final ParameterManager getParameters() {
      return this.parameters;
   }

   /**
    * Creates the shared BluetoothConnection once, but calls connect on every call.
    */
   public final void initBluetoothInfo() {
      if(bluetoothInfo == null) {
         bluetoothInfo = new BluetoothConnection();
      }

      bluetoothInfo.connect(this.appContext);
   }

   /**
    * Null unless both attachActivity and initBluetoothInfo have run.
    */
   public final String getDeviceName() {
      String name;
      if(this.connector != null && bluetoothInfo != null) {
         name = bluetoothInfo.getConnectedName();
      } else {
         name = null;
      }

      return name;
   }

   /**
    * Null unless both attachActivity and initBluetoothInfo have run.
    */
   public final String getConnectedAddress() {
      String address;
      if(this.connector != null && bluetoothInfo != null) {
         address = bluetoothInfo.getConnectedAddress();
      } else {
         address = null;
      }

      return address;
   }
}
