package com.sylarix.township.lib;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * SNTP client (RFC 4330, client mode) over UDP port 123.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    /** LI 0, version 3, mode 3 (client). */
    private static final byte NTP_CLIENT_HEADER = 0x1B;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;
    private long mNtpTimeReference;

    /**
     * Asks the server for its time. False on any failure (unknown host, timeout, a reply that is
     * not a usable server answer).
     */
    public boolean requestTime(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = NTP_CLIENT_HEADER;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Mode 4 (server), a non-zero stratum (0 is a kiss-o'-death) and a transmit time.
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xFF;
            if (response.getLength() < NTP_PACKET_SIZE || mode != 4 || stratum == 0 || stratum > 15
                    || ByteBuffer.wrap(buffer).getLong(TRANSMIT_OFFSET) == 0)
                return false;

            long originateTime = readTimeStamp(buffer, ORIGINATE_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_OFFSET);
            // offset = ((T2 - T1) + (T3 - T4)) / 2: the round trip's halves cancel out.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            mNtpTime = responseTime + clockOffset;
            mNtpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    /** The server's time, in ms since 1970, at the moment of the answer. */
    public long getNtpTime() {
        return mNtpTime;
    }

    /** SystemClock.elapsedRealtime() at the moment of the answer. */
    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    /** An NTP timestamp (32-bit seconds since 1900, 32-bit fraction) as ms since 1970. */
    private static long readTimeStamp(byte[] buffer, int offset) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        long seconds = bb.getInt(offset) & 0xFFFFFFFFL;
        long fraction = bb.getInt(offset + 4) & 0xFFFFFFFFL;
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.putInt(offset, (int) (time / 1000 + OFFSET_1900_TO_1970));
        bb.putInt(offset + 4, (int) ((time % 1000) * 0x100000000L / 1000));
    }
}
