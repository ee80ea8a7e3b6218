/*
 * Holds one scan result as two strings, a type and a QR code.
 */
package com.lorsaria.entities.scan;

public class ScanVo
{
    public String type;
    public String qrcode;

    public ScanVo() {}
}
