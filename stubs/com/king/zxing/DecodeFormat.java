// Stand-in for zxing-lite's decode option enum (library not served): which barcode formats the capture
// helper decodes (ALL, its default, or QR_CODE), as zxing core BarcodeFormats.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

public enum DecodeFormat {
    ALL(BarcodeFormat.values()),
    QR_CODE(BarcodeFormat.QR_CODE);

    public final List<BarcodeFormat> formats;

    DecodeFormat(BarcodeFormat... formats) {
        this.formats = Arrays.asList(formats);
    }
}
