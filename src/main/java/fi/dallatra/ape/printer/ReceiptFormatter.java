/*
 * Defines the receipt-building contract shared by the printer formatters and picks one for a
 * printer model name. Callers get a formatter from getForModel, append rows through the print,
 * underline and feed methods, and then deliver the receipt with one of the send methods. Each
 * subclass keeps the text in its own buffer. The byte arrays are command sequences that subclasses
 * write to Bluetooth ahead of their text.
 */
package fi.dallatra.ape.printer;

import fi.dallatra.ape.bt.BluetoothService;
import fi.dallatra.ape.cardpay.NetsCardPaymentService;

import java.io.IOException;

public abstract class ReceiptFormatter {

    public static final byte[] INIT_PRINTER = new byte[] {0x1B, 0x40};
    public static final byte[] UNDERLINE_ON = new byte[] {0x1B, 0x2D, 0x01};
    public static final byte[] UNDERLINE_OFF = new byte[] {0x1B, 0x2D, 0x00};
    public static final byte[] CANCEL_CHINESE_MODE = new byte[] {0x1C, 0x2E};
    public static final byte[] CHINESE_MODE = new byte[] {0x1C, 0x26};
    public static final byte[] CHARACTER_SET_SWEDISH = new byte[] {0x1B, 0x52, 0x05}; // ESC R
    public static final byte[] CHARACTER_CODE_TABLE_NORDIC = new byte[] {0x1B, 0x74, 0x05}; // ESC t
    public static final byte[] CHARACTER_WESTERN_12x24 = new byte[] {0x1B, 0x21, 0x00}; // ESC !
    public static final byte[] CHARACTER_WESTERN_8x16 = new byte[] {0x1B, 0x21, 0x01}; // ESC !
    public static final byte[] CHARACTER_WESTERN_9x24 = new byte[] {0x1B, 0x21, 0x11}; // ESC !

    public static final byte[] DOUBLE_HEIGHT_ON = new byte[] {0x1D, 0x21, 0x01}; // GS !
    public static final byte[] DOUBLE_HEIGHT_OFF = new byte[] {0x1D, 0x21, 0x00}; // GS !
    public static final byte[] DOUBLE_WIDTH_ON = new byte[] {0x1B, 0x47, 0x41}; // ESC G
    public static final byte[] DOUBLE_WIDTH_OFF = new byte[] {0x1B, 0x47, 0x40}; // ESC G
    public static final byte[] DOUBLE_EMPHASIZED_ON = new byte[] {0x1B, 0x45, 0x01}; // ESC E
    public static final byte[] DOUBLE_EMPHASIZED_OFF = new byte[] {0x1B, 0x45, 0x00}; // ESC E
    public static final byte[] DOUBLE_DOUBLESTRIKE_ON = new byte[] {0x1B, 0x47, 0x01}; // ESC G
    public static final byte[] DOUBLE_DOUBLESTRIKE_OFF = new byte[] {0x1B, 0x47, 0x00}; // ESC G

    /**
     * Model names must match exactly apart from letter case, so "mpt-ii 2" selects
     * MPTIIReceiptFormatter2 while "MPT-II2" falls through to the default; a null or unknown name
     * gives MTP40ReceiptFormatter.
     */
    public static ReceiptFormatter getForModel(final String printerModel) {
        if (printerModel == null) {
            return new MTP40ReceiptFormatter();
        } else if (printerModel.equalsIgnoreCase("MTP-40")) {
            return new MTP40ReceiptFormatter();
        } else if (printerModel.equalsIgnoreCase("iWL250")) {
            return new IWL250ReceiptFormatter();
        } else if (printerModel.equalsIgnoreCase("MPT-II")) {
            return new MPTIIReceiptFormatter();
        } else if (printerModel.equalsIgnoreCase("MPT-II 2")) {
            return new MPTIIReceiptFormatter2();
        } else if (printerModel.equalsIgnoreCase("MPT-II 3")) {
            return new MPTIIReceiptFormatter3();
        } else {
            return new MTP40ReceiptFormatter();
        }
    }

    /**
     * Implementations split r into chunks of getMaxRightStringLength characters and print the
     * label l only on the first resulting row.
     */
    public abstract void printLRLongText(String l, String r);

    public abstract void printL(String txt);

    public abstract void printLR(String l, String r);

    public abstract void printUnderline();

    public abstract void enableBigFont(boolean enable);

    /**
     * In the formatters that write to Bluetooth, a null service is ignored, and an unconnected
     * endpoint throws IOException before anything is sent.
     */
    public abstract void sendToPrinter(final BluetoothService bt) throws IOException;
    public abstract void sendToPrinterNoInit(final BluetoothService bt) throws IOException;
    public abstract void sendToNetsPrinter(final NetsCardPaymentService bt) throws IOException;

    public abstract void feed(int lines);

    public abstract void load(String data);

    /**
     * This is the width used to wrap values in printLRLongText, and it equals each formatter's
     * right column width.
     */
    public abstract int getMaxRightStringLength();
    
    public abstract boolean isConnectedPrintable();

}
