package com.belvarex.lamp.mastercontrol.utilitys;

public class Crc16 {
    /**
     * CRC-16/MODBUS (polynomial 0x8005 reflected as 0xA001, initial value 0xFFFF) over length
     * bytes from offset. The result fits in 16 bits.
     */
    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
