// Replaces LabelCommand of the label printer SDK com.smart.command (served by no registry): TSC/TSPL commands as bytes.
package com.smart.command;

import java.nio.charset.Charset;
import java.util.Vector;

/** Each add* appends one TSPL command line, ending in CR LF, encoded in GB18030. */
public class LabelCommand {
    private static final Charset CHARSET = Charset.forName("GB18030");
    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION {
        BACKWARD(1);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE {
        ON
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    public enum EEC {
        LEVEL_L("L");

        private final String value;

        EEC(String value) {
            this.value = value;
        }
    }

    public enum FOOT {
        F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    private void addStrToCommand(String str) {
        for (byte b : (str + "\r\n").getBytes(CHARSET)) {
            command.add(b);
        }
    }

    public void addSize(int width, int height) {
        addStrToCommand("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addStrToCommand("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addStrToCommand("DIRECTION " + direction.value + "," + mirror.value);
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addStrToCommand("SET RESPONSE " + mode);
    }

    public void addReference(int x, int y) {
        addStrToCommand("REFERENCE " + x + "," + y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        addStrToCommand("SET TEAR " + enable.getValue());
    }

    public void addCls() {
        addStrToCommand("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScal, FONTMUL yScal, String text) {
        addStrToCommand("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xScal.value + ","
                + yScal.value + ",\"" + text + "\"");
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        addStrToCommand("QRCODE " + x + "," + y + "," + level.value + "," + cellWidth + ",A," + rotation.value + ",\""
                + data + "\"");
    }

    public void addPrint(int m, int n) {
        addStrToCommand("PRINT " + m + "," + n);
    }

    public void addSound(int level, int interval) {
        addStrToCommand("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int t1, int t2) {
        addStrToCommand("CASHDRAWER " + foot.value + "," + t1 + "," + t2);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
