/*
 * Static decoders turn device reply payloads into int arrays, one decoder per reply layout, next
 * to public lookup tables. Several decoders take their layout or table key from ParameterManager
 * fields (initStatusFormat, inputStatusFormat, levelTableKey, rangeTableKey), so those must match
 * the reply before the call. decodeInitStatus records the system code in lastSysCode, which
 * decodeSoundParams passes to ParameterManager.resolveValue, so a status reply should be decoded
 * first. Payloads are indexed without length checks, so a short one throws
 * ArrayIndexOutOfBoundsException, and decodeMappedValue, decodeKeyedTriple and decodeMappedSingle
 * return null for a key missing from their table.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

import java.util.HashMap;

public final class PacketDecoder {
    public static final byte[] magic = new byte[]{0x48, 0x54, 0x53, 0x20, 0x43, 0x6f, 0x6e, 0x74};
    
    public static final SparseArray setupIdTable = new SetupIndexTable();  
    public static final SparseArray toneChannelTable = new ToneChannelTable();   
    
    public static final SparseArray toneTypeTable = new ToneTypeTable();    
    public static final SparseArray intelliBeamModeTable = new TripleCodeTable();  
    public static final SparseArray inputNameTable = new HdmiInputNames();  
    public static final SparseArray surroundTable = new SurroundModeNames();  
    public static final SparseArray dspNameTable = new DspModeNames(); 
    private static final HashMap intelliBeamStateTable = new IntelliBeamStateMap();   
    public static final SparseArray menuNameTable = new RemoteMenuNames();  
    public static final SparseArray unitTable = new BinaryFlagTable();   
    public static final SparseArray languageTable = new LanguageCodeTable(); 
    private static final HashMap languageIndexTable = new LanguageIndexTable();   
    public static final SparseArray outputChannelTable = new ThreeLevelTable();   
    private static final HashMap outputChannelIndexTable = new ByteCodeTable();   
    public static final HashMap beamParamTypeTable = new BeamParamTypeTable(); 
    public static final HashMap beamChannelTable = new BeamChannelIndexTable();     

    /**
     * Code from the last payload decodeInitStatus accepted; starts at 0 and is read by
     * decodeSoundParams.
     */
    private static byte lastSysCode = 0x00;
    /**
     * Each entry is an int[] read as {bias, divisor, floor, ceiling} by decodeLevel, found by
     * ParameterManager.levelTableKey.
     */
    private static final HashMap levelTable = new IntArrayByIdTable();    

    /**
     * Same four-value layout as levelTable, used by decodeRangePair and keyed by rangeTableKey
     * narrowed to a byte.
     */
    private static final HashMap rangeTable = new IntArrayByCodeTable();   

    
    
    private static int toBit(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Joins two bytes as unsigned big-endian, e.g. 0x01, 0x2C gives 300, while 0xFF, 0xFF wraps to
     * -1 in the short.
     */
    private static short toShort(byte high, byte low) {
        int hi = high & 0xFF;
        int lo = low & 0xFF;
        return (short)((hi << 8) + lo);
    }

    /**
     * Returns seven values: 0 is 1 unless the flags byte is 1, 1 is byte 2 signed, 2 the mapped
     * code index, 3 the input type, 4 the 32-bit value, and 5 and 6 the extra flag bits. payload
     * needs 9 bytes for formats 0 and 2 and 7 bytes for format 1.
     */
    public static int[] decodeInitStatus(byte[] payload) {
        // Decode a status packet payload into an int[7]
        int[] output = new int[7];
        boolean malformed = true;
        
        do {
            // First byte must be 0 for valid status packet
            if (payload[0] != 0x00)
                break;
            
            byte flags     = payload[1];
            byte zoneCount = payload[2];
            byte sysCode   = payload[3];
            byte inputCode = payload[4];
            
            // Stored before the format check, so a payload with an unknown format still updates
            // this status.
            ParameterManager.setStatus(DeviceStatusKeys.STATUS_CODE, sysCode);
            
            byte msb = 0, second = 0, third = 0, lsb = 0, extFlags = 0;
            
            // Parse additional bytes based on format
            int fmt = ParameterManager.initStatusFormat;              
            // Format 1 leaves the last two value bytes at 0, and only format 2 reads extra flags,
            // so formats 0 and 1 report 0 for outputs 5 and 6.
            if (fmt == 0) {
                msb = payload[5];
                second = payload[6];
                third = payload[7];
                lsb = payload[8];
            } else if (fmt == 1) {
                msb = payload[5];
                second = payload[6];
            } else if (fmt == 2) {
                msb = payload[5];
                second = payload[6];
                third = payload[7];
                extFlags = payload[8];
            } else {
                break;
            }
            
            // Past this point the packet counts as valid. In the index lookup below sysCode is
            // signed, so codes 0x80 to 0xFF are negative, pass the test against 27 and are looked
            // up under their own value.
            malformed = false;
            
            // Populate output array
            lastSysCode = sysCode;
            
            // Index looked up by code; codes from 27 up use the entry for 0
            output[2] = (sysCode < 27) ?
                ((Integer) ParameterManager.codeIndexMap.get(Byte.valueOf(sysCode))).intValue() :
                ((Integer) ParameterManager.codeIndexMap.get(Byte.valueOf((byte)0))).intValue();
            
            // Input code mapping
            int inputType = 3;  // default
            switch (inputCode) {
                case 1:
                case 2:
                case 7:
                    inputType = 1;
                    break;
                case 3:
                case 21:
                    inputType = 0;
                    break;
                case 10:
                    inputType = 2;
                    break;
            }
            output[3] = inputType;
            
            output[0] = (flags != 0x01) ? 1 : 0;
            
            output[1] = zoneCount;
            
            // 32-bit value from the four value bytes
            int version = ((msb & 0xFF) << 24) | ((second & 0xFF) << 16) | 
                            ((third & 0xFF) << 8) | (lsb & 0xFF);
            output[4] = version;
            ParameterManager.setStatus(DeviceStatusKeys.STATUS_VALUE, version);
            
            // Extra flag bit 0
            output[5] = ((extFlags & 0x01) != 0) ? 1 : 0;
            
            // Extra flag bit 1
            output[6] = ((extFlags & 0x02) != 0) ? 1 : 0;
            
        } while (false);

        // A first byte other than 0 or a format outside 0 to 2 lands here; each field gets a value
        // outside its normal range (2 for the flags, 4 for the input type, 2 for the flag bits),
        // and lastSysCode keeps its previous value.
        if (malformed) {
            output[0] = 0x02;
            output[1] = 0x00;
            output[2] = 0x1B;
            output[3] = 0x04;
            output[4] = 0x00;
            output[5] = 0x02;
            output[6] = 0x02;
        }
        
        return output;
    }

    /**
     * Splits bits 0 to 4 of the first byte into five 0/1 values, lowest bit first, ignoring bits 5
     * to 7; e.g. 0x13 gives [1,1,0,0,1].
     */
    public static int[] decodeFlags5(byte[] payload) {
        int[] bools = new int[5];
        byte bits = payload[0];
        
        bools[0] = ((bits & 0x01) != 0) ? 1 : 0;
        bools[1] = ((bits & 0x02) != 0) ? 1 : 0;
        bools[2] = ((bits & 0x04) != 0) ? 1 : 0;
        bools[3] = ((bits & 0x08) != 0) ? 1 : 0;
        bools[4] = ((bits & 0x10) != 0) ? 1 : 0;
        
        return bools;
    }

    /**
     * Returns the first byte sign-extended, so 0xFF becomes -1.
     */
    public static int[] decodeSingleByte(byte[] payload) {
        return new int[]{payload[0]};
    }

    /**
     * Any first byte other than 0 reads as on (1); the second byte passes through signed.
     */
    public static int[] decodeToggle(byte[] payload) {
        int[] output = new int[2];
        int raw = 1;  // default
        
        switch (payload[0]) {
            case 0x00:
                raw = 0;
                break;
            case 0x01:
                raw = 1;
                break;
        }
        
        output[0] = (raw == 1) ? 1 : 0;
        output[1] = payload[1];
        return output;
    }

    /**
     * Scales one signed byte with the current table entry: in range it gives (value - bias) /
     * divisor, truncated toward zero, and out of range 0. Without an entry, 0 to 127 pass
     * unchanged and bytes 0x80 to 0xFF, being negative, give 0. Example with bias 10 and divisor
     * 2: byte 31 gives 10.
     */
    public static int[] decodeLevel(byte[] payload) {
        int[] result = new int[1];
        int bias = 0;
        int divisor = 1;
        int floor = 0;
        int ceiling = 0xFF;
        
        int[] params = null;
        
        if (levelTable.containsKey(ParameterManager.levelTableKey)) {
            params = (int[]) levelTable.get(ParameterManager.levelTableKey);
        }

        if (params != null) {
            bias = params[0];
            divisor = params[1];
            floor = params[2];
            ceiling = params[3];
        }
        
        byte byteval = payload[0];

        // Out-of-range values decode to 0
        result[0] = (byteval >= floor && byteval <= ceiling) ? (byteval - bias) / divisor : 0;

        return result;
    }


    /**
     * Applies decodeLevel's scaling to two bytes, each checked against floor and ceiling on its
     * own, using the entry for ParameterManager.rangeTableKey.
     */
    public static int[] decodeRangePair(byte[] payload) {
        int[] output = new int[2];

        byte high = payload[0];
        byte low = payload[1];
        
        int tableKey = ParameterManager.rangeTableKey;
        int divisor = 1;
        int bias = 0;
        int floor = 0;
        int ceiling = 0xFF;

        // The key is boxed as a Byte, and a Byte only equals another Byte, so entries must be
        // stored under Byte keys to be found.
        int[] params = (int[]) rangeTable.get((byte)tableKey);
        if (params != null) {
            bias    = params[0];
            divisor = params[1];
            floor     = params[2];
            ceiling     = params[3];
        }
        
        // Out-of-range values decode to 0
        output[0] = (high >= floor && high <= ceiling) ? (high - bias) / divisor : 0;
        output[1] = (low >= floor && low <= ceiling) ? (low - bias) / divisor : 0;
        return output;
    }

    
    /**
     * Returns ten values: 0 the output code (0 to 5, else 6), 1 the value from
     * ParameterManager.resolveValue, 2 to 8 bits 0 to 6 of the flags byte, and 9 the mode; needs
     * at least four bytes.
     */
    public static int[] decodeSoundParams(byte[] payload) {
        int[] output = new int[10];
        
        byte outputCode = payload[0];
        byte mode = payload[1];
        byte program = payload[2];
        byte flags = payload[3];
        
        int soundType = 6;  // default
        // Output codes 0 to 5 pass through; anything else becomes 6.
        switch (outputCode) {
            case 0x00: 
                soundType = 0; 
                break;
            case 0x01: 
                soundType = 1; 
                break;
            case 0x02: 
                soundType = 2; 
                break;
            case 0x03: 
                soundType = 3; 
                break;
            case 0x04: 
                soundType = 4; 
                break;
            case 0x05: 
                soundType = 5; 
                break;
        }
        output[0] = soundType;
        
        // This runs before the remap below, so it sees modes 7 and 8 unchanged. lastSysCode comes
        // from the last successful decodeInitStatus.
        output[1] = ParameterManager.resolveValue(lastSysCode, mode, program);
        
        // Flags (bits 0-6)
        output[2] = ((flags & 0x01) != 0) ? 1 : 0;
        output[3] = ((flags & 0x02) != 0) ? 1 : 0;
        output[4] = ((flags & 0x04) != 0) ? 1 : 0;
        output[5] = ((flags & 0x08) != 0) ? 1 : 0;
        output[6] = ((flags & 0x10) != 0) ? 1 : 0;
        output[7] = ((flags & 0x20) != 0) ? 1 : 0;
        output[8] = ((flags & 0x40) != 0) ? 1 : 0;
        
        // Codes 7 and 8 map to 3 and 4
        switch (mode) {
            case 0x07:
                mode = 0x03;
                break;
            case 0x08:
                mode = 0x04;
                break;
        }
        // Modes other than 7 and 8 are stored as read, sign included.
        output[9] = mode;
        
        return output;
    }

    /**
     * The first five bytes are copied as signed values, then bits 0 to 6 of byte 5 fill outputs 5
     * to 11; payload needs six bytes.
     */
    public static int[] decodeFlagBits12(byte[] payload) {
        int[] output = new int[12];
        
        // Raw bytes (0-4)
        byte raw1 = payload[0];
        byte raw2 = payload[1];
        byte raw3 = payload[2];
        byte raw4 = payload[3];
        byte raw5 = payload[4];
        
        output[0] = raw1;
        output[1] = raw2;
        output[2] = raw3;
        output[3] = raw4;
        output[4] = raw5;
        
        // Status byte 5 flags (8 bits, but we use bits 0-6)
        byte status = payload[5];
        output[5] = toBit((status & 0x01) != 0);
        output[6] = toBit((status & 0x02) != 0);
        output[7] = toBit((status & 0x04) != 0);
        output[8] = toBit((status & 0x08) != 0);
        output[9] = toBit((status & 0x10) != 0);
        output[10] = toBit((status & 0x20) != 0);
        output[11] = toBit((status & 0x40) != 0);
        
        return output;
    }

    /**
     * Returns the type code (0 to 3, any other code reads as 2) and four 16-bit values from byte
     * pairs 1-2, 3-4, 5-6 and 7-8, e.g. 0x00 0xFA gives 250; values of 0x8000 and above come back
     * negative through the short.
     */
    public static int[] decodeRoomSetup(byte[] payload) {
        int setupType = 2;  // default
        
        byte type = payload[0];
        byte widthHi = payload[1];
        byte widthLo = payload[2];
        byte lengthHi = payload[3];
        byte lengthLo = payload[4];
        byte offsetHi = payload[5];
        byte offsetLo = payload[6];
        byte distanceHi = payload[7];
        byte distanceLo = payload[8];
        
        short width = toShort(widthHi, widthLo);
        short length = toShort(lengthHi, lengthLo);
        short offset = toShort(offsetHi, offsetLo);
        short distance = toShort(distanceHi, distanceLo);
        
        // Map type code
        switch (type) {
            case 0x00: 
                setupType = 0; 
                break;
            case 0x01: 
                setupType = 1; 
                break;
            case 0x02: 
                setupType = 2; 
                break;
            case 0x03: 
                setupType = 3; 
                break;
        }
        
        return new int[]{setupType, width, length, offset, distance};
    }

    /**
     * ParameterManager.inputStatusFormat picks the layout: format 0 reads five bytes and fills
     * outputs 0, 1 and 3 to 6, while format 1 reads four bytes and fills 0 to 5 and 7. Slots left
     * unset stay 5, and any other format returns all 5s without reading data.
     */
    public static int[] decodeInputStatus(byte[] data) {
        byte[] sourceMap = new byte[4];
        byte topoType = -1;
        
        // Initialize all to -1
        for (int i = 0; i < 4; i++) {
            sourceMap[i] = -1;
        }
        
        int fmt = ParameterManager.inputStatusFormat;
        
        if (fmt == 0) {
            topoType = data[0];
            sourceMap[0] = data[1];
            sourceMap[1] = data[2];
            sourceMap[2] = data[3];
            sourceMap[3] = data[4];
        } else if (fmt == 1) {
            topoType = data[0];
            sourceMap[0] = data[1];
            sourceMap[1] = data[2];
            sourceMap[2] = data[3];
        }
        
        // Build output array (8 elements)
        int[] output = new int[8];
        for (int i = 0; i < 8; i++) {
            output[i] = 5;  // default
        }
        
        if (fmt == 0) {
            // Topology mapping
            switch (topoType) {
                case 0:
                    output[0] = 0;
                    output[1] = 2;
                    break;
                case 1:
                    output[0] = 2;
                    output[1] = 0;
                    break;
                case 2:
                    output[0] = 3;
                    output[1] = 2;
                    break;
            }
            
            // Source codes for slots 3-6
            for (int i = 0; i < 4; i++) {
                // Source code 2 copies the second topology value; e.g. with topology 1, output[1]
                // is 0, so that slot becomes 0, and unknown codes leave 5.
                switch (sourceMap[i]) {
                    case 0:
                        output[i + 3] = 4;
                        break;
                    case 1:
                        output[i + 3] = 1;
                        break;
                    case 2:
                        output[i + 3] = output[1];
                        break;
                }
            }
            
        } else if (fmt == 1) {
            // Bit 7 goes to output[7] and is masked off before the topology lookup, e.g. 0x82
            // gives output[7] = 1 and topology 2, which sets 3, 0, 2.
            if ((topoType & -128) == 0) {  // bit7 check
                output[7] = 0;
            } else {
                output[7] = 1;
            }
            
            topoType &= 0x7F;  // Clear bit7
            
            // Topology mapping
            switch (topoType) {
                case 1:
                    output[0] = 0;
                    output[1] = 3;
                    output[2] = 2;
                    break;
                case 2:
                    output[0] = 3;
                    output[1] = 0;
                    output[2] = 2;
                    break;
                case 3:
                    output[0] = 2;
                    output[1] = 3;
                    output[2] = 0;
                    break;
            }
            
            // Source codes for slots 3-5
            for (int i = 0; i <= 2; i++) {
                switch (sourceMap[i]) {
                    case 0:
                        output[i + 3] = 4;
                        break;
                    case 1:
                        output[i + 3] = 1;
                        break;
                    case 2:
                        output[i + 3] = output[2];
                        break;
                }
            }
        }
        
        return output;
    }


    /**
     * Returns a one-element array with the table value for the first byte, or null when that byte
     * isn't a key, so callers must check for null.
     */
    public static int[] decodeMappedValue(byte[] payload) {
        int key = payload[0];
        int[] output = null;
        
        if (intelliBeamStateTable.containsKey(Byte.valueOf((byte)key))) {
            output = new int[1];
            output[0] = ((Integer) intelliBeamStateTable.get(Byte.valueOf((byte)key))).intValue();
        }
        
        return output;
    }

    
    /**
     * Needs at least 21 bytes; byte 0 becomes a 0/1 flag and bytes 1 to 20 come back unsigned, 0
     * to 255, while anything past byte 20 is ignored.
     */
    public static int[] decodeLongBlock(byte[] payload) {
        // Decode a 21-byte block
        byte[] raw = new byte[21];
        
        // Copy first 21 bytes from payload
        for (int i = 0; i < 21; i++) {
            raw[i] = payload[i];
        }
        
        int[] output = new int[21];
        
        // First byte is boolean
        if (raw[0] == 0x00) {
            output[0] = 0;
        } else {
            output[0] = 1;
        }
        
        // Remaining bytes (1-20) as unsigned
        for (int i = 1; i < 21; i++) {
            output[i] = raw[i] & 0xFF;
        }
        
        return output;
    }

    
    /**
     * Byte 0 becomes 0/1; bytes 1 and 2 stay signed, so 0xFE reads as -2.
     */
    public static int[] decodeTriple(byte[] payload) {
        // Decode a 3-byte packet
        byte[] bytes = new byte[3];
        bytes[0] = payload[0];
        bytes[1] = payload[1];
        bytes[2] = payload[2];
        
        int[] output = new int[3];
        
        if (bytes[0] == 0x00) {
            output[0] = 0;
        } else {
            output[0] = 1;
        }
        output[1] = bytes[1];
        output[2] = bytes[2];
        
        return output;
    }

    /**
     * Reads the same byte as decodeSigned but unsigned: 0xFF gives 255 here and -1 there.
     */
    public static int[] decodeUnsigned(byte[] bytes) {
        return new int[]{bytes[0] & 0xFF};
    }

    public static int[] decodeSigned(byte[] bytes) {
        return new int[]{bytes[0]};
    }

    /**
     * Returns null unless byte 2 is a key of the index table; otherwise byte 0 as 0/1, byte 1
     * signed and the mapped index. The lookup comes first, so bytes 0 and 1 are not read for an
     * unknown code.
     */
    public static int[] decodeKeyedTriple(byte[] payload) {
        int languageCode = payload[2];
        int[] output = null;
        
        if (languageIndexTable.containsKey(Byte.valueOf((byte)languageCode))) {
            output = new int[3];
            
            if (payload[0] == 0x00) {
                output[0] = 0;
            } else {
                output[0] = 1;
            }
            
            output[1] = payload[1];
            output[2] = ((Integer) languageIndexTable.get(Byte.valueOf((byte)languageCode))).intValue();
        }
        
        return output;
    }

    /**
     * Bits 0 to 2 of the first byte as 0/1 values, lowest first; higher bits are ignored.
     */
    public static int[] decodeBitFlags3(byte[] data) {
        int[] output = new int[3];
        byte flags = data[0];  
        
        // Bit 0
        output[0] = ((flags & 0x01) == 0) ? 0 : 1;
        
        // Bit 1
        output[1] = ((flags & 0x02) == 0) ? 0 : 1;
        
        // Bit 2
        output[2] = ((flags & 0x04) == 0) ? 0 : 1;
        return output;
    }

    /**
     * Same result as decodeSingleByte: the first byte, sign-extended.
     */
    public static int[] decodeRaw(byte[] payload) {
        return new int[]{payload[0]};
    }

    /**
     * Returns null when the first byte isn't in outputChannelIndexTable, otherwise a one-element
     * array with its mapped value.
     */
    public static int[] decodeMappedSingle(byte[] bytes) {
        byte key = bytes[0];
        int[] output = null;
        
        if (outputChannelIndexTable.containsKey(Byte.valueOf(key))) {
            output = new int[1];
            output[0] = ((Integer) outputChannelIndexTable.get(Byte.valueOf(key))).intValue();
        }
        return output;
    }

    /**
     * Bit 4 becomes a 0/1 flag and the low four bits a value from 0 to 15, e.g. 0x1A gives [1,
     * 10]; bits 5 to 7 are ignored.
     */
    public static int[] decodeNibbleField(byte[] data) {
        byte cecInfo = data[0];
        int[] output = new int[2];
        
        // Bit 4 (0x10) - boolean flag
        if ((cecInfo & 0x10) == 0) {
            output[0] = 0;
        } else {
            output[0] = 1;
        }
        
        // Lower 4 bits
        output[1] = cecInfo & 0x0F;
        
        return output;
    }

}
