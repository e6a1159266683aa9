/*
 * Small stand-in for the eztlib Bluetooth ticket-printer library (com.eztlib), not the library
 * itself: written for this app, with only what the app uses.
 */
package com.eztlib;

import java.nio.charset.Charset;

/**
 * ESC/POS commands written to the printer BluetoothService has connected. Each returns false
 * when nothing is connected or the write failed.
 */
public class PrinterEscCmd {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte HT = 0x09;
    private static final Charset GBK = Charset.forName("GBK");

    /** Character fonts for ESC M. */
    public enum LOAD_ID {
        /** Font A, 12 x 24 dots. */
        FONT_24(0);

        private final int value;

        LOAD_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Justification for ESC a. */
    public enum ALIGN_MODE {
        ALIGN_Lift(0),
        ALIGN_Mid(1);

        private final int value;

        ALIGN_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Character size for GS ! (high nibble: width - 1, low nibble: height - 1). */
    public enum ENLARGE_MODE {
        /** Normal size. */
        ENLARGE_N(0x00),
        /** Double height. */
        ENLARGE_1(0x01),
        /** Double width and height. */
        ENLARGE_3(0x11);

        private final int value;

        ENLARGE_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** ESC @: resets the printer; false when no printer is connected. */
    public boolean escInit() {
        return BluetoothService.write(new byte[] {ESC, '@'});
    }

    /** ESC M n: selects the character font. */
    public boolean escCharFont(int font) {
        return BluetoothService.write(new byte[] {ESC, 'M', (byte) font});
    }

    /** ESC a n: 0 left, 1 centre. */
    public boolean escAlign(int align) {
        return BluetoothService.write(new byte[] {ESC, 'a', (byte) align});
    }

    /** GS ! n: character width and height multipliers. */
    public boolean escWHEnlarge(int enlarge) {
        return BluetoothService.write(new byte[] {GS, '!', (byte) enlarge});
    }

    /** ESC E n: emphasised (bold) on or off. */
    public boolean escBold(boolean bold) {
        return BluetoothService.write(new byte[] {ESC, 'E', (byte) (bold ? 1 : 0)});
    }

    /** The text in GBK; "\r" ends the line. */
    public boolean escPrintText(String text) {
        return BluetoothService.write(text.getBytes(GBK));
    }

    /** ESC D n1..nk NUL: sets the first count tab stops, in character columns. */
    public boolean escpositiontab(byte[] positions, int count) {
        byte[] cmd = new byte[count + 3];
        cmd[0] = ESC;
        cmd[1] = 'D';
        System.arraycopy(positions, 0, cmd, 2, count);
        cmd[count + 2] = 0;
        return BluetoothService.write(cmd);
    }

    /** HT: moves to the next tab stop. */
    public boolean escmaketab() {
        return BluetoothService.write(new byte[] {HT});
    }
}
