// Stand-in for the lamp's control board (a device, not rebuilt): listens on loopback, where the stand-in USB serial
// port connects, and speaks the board link's frames, checking and building them as cmd/local/CommanderHelper does.
package standin;

import com.belvarex.lamp.mastercontrol.cmd.local.CmdCodes;
import com.belvarex.lamp.mastercontrol.utilitys.Crc16;
import com.belvarex.lamp.mastercontrol.utilitys.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Board {
    public static final int VERSION = 3;

    private final ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile boolean silent;
    private byte seq = 0x40;
    private boolean lightOn;
    private int brightness;
    /** Valid frames received from the app, commands and replies. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    public Board() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "board");
        thread.setDaemon(true);
        thread.start();
    }

    /** Address for the setting lamp.board.address. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** A silent board receives commands but answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                socket = serverSocket.accept();
                readFrames(socket.getInputStream());
            } catch (IOException e) {
                System.out.println("[board] connection ended: " + e.getMessage());
            }
        }
    }

    /** Splits the byte stream into frames by their length byte. */
    private void readFrames(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
            byte[] data = buffer.toByteArray();
            int start = 0;
            while (data.length - start >= 3 && data.length - start >= (data[start + 2] & 0xFF) + 5) {
                int length = (data[start + 2] & 0xFF) + 5;
                onFrame(Arrays.copyOfRange(data, start, start + length));
                start += length;
            }
            buffer.reset();
            buffer.write(data, start, data.length - start);
        }
    }

    private void onFrame(byte[] frame) throws IOException {
        System.out.println("[board] <- " + StringUtil.encodeHexString(frame));
        boolean command = frame[0] == (byte) 0xBE && frame[1] == (byte) 0xBE
                && frame[frame.length - 2] == (byte) 0xED && frame[frame.length - 1] == (byte) 0xED;
        boolean reply = frame[0] == (byte) 0xED && frame[1] == (byte) 0xED
                && frame[frame.length - 2] == (byte) 0xBE && frame[frame.length - 1] == (byte) 0xBE;
        int crc = Crc16.crc16(frame, 0, frame.length - 4);
        int sent = (frame[frame.length - 4] & 0xFF) << 8 | (frame[frame.length - 3] & 0xFF);
        if (!(command || reply) || crc != sent) {
            System.out.println("[board] dropped a bad frame");
            return;
        }
        received.add(frame);
        if (command && !silent) {
            send(frame(true, frame[3], frame[4], answer(frame[4], Arrays.copyOfRange(frame, 5, frame.length - 4))));
        }
    }

    private byte[] answer(byte code, byte[] payload) {
        switch (code) {
            case CmdCodes.INIT_CODE:
                return new byte[]{CmdCodes.RESULT_OK, VERSION};
            case CmdCodes.CONTROL_LIGHT_CODE:
                lightOn = payload[0] == 1;
                brightness = payload[1];
                return new byte[]{CmdCodes.RESULT_OK};
            case CmdCodes.QUERY_STATUS_CODE:
                return new byte[]{(byte) (lightOn ? 1 : 0), (byte) brightness};
            case CmdCodes.COLLECTION_DATA_CODE:
                return new byte[0];
            default:
                return new byte[]{CmdCodes.RESULT_ERROR};
        }
    }

    /** Sends a key notification; returns its sequence number, which the app's reply echoes. */
    public synchronized byte sendKey(int key) throws IOException {
        byte keySeq = seq++;
        send(frame(false, keySeq, CmdCodes.KEY_NTC_CODE, new byte[]{(byte) key}));
        return keySeq;
    }

    /** Drops the connection, as a board that resets does; it then waits for the app to connect again. */
    public void dropLink() throws IOException {
        socket.close();
    }

    /** Sends bytes as they are, e.g. a broken frame. */
    public void send(byte[] bytes) throws IOException {
        System.out.println("[board] -> " + StringUtil.encodeHexString(bytes));
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /**
     * Header, length (payload + 4), sequence, code, payload, CRC high, CRC low, trailer. A reply
     * starts ED ED and ends BE BE; a command or notification the other way round.
     */
    public static byte[] frame(boolean reply, byte seq, byte code, byte[] payload) {
        byte[] frame = new byte[payload.length + 9];
        frame[0] = frame[1] = (byte) (reply ? 0xED : 0xBE);
        frame[2] = (byte) (payload.length + 4);
        frame[3] = seq;
        frame[4] = code;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        int crc = Crc16.crc16(frame, 0, frame.length - 4);
        frame[frame.length - 4] = (byte) (crc >>> 8);
        frame[frame.length - 3] = (byte) crc;
        frame[frame.length - 2] = frame[frame.length - 1] = (byte) (reply ? 0xBE : 0xED);
        return frame;
    }
}
