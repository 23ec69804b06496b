package com.doodlemobile.appcenter.utils;

/**
 * Holds no members. The file helpers are DFillPro$SDCard and DFillPro$innerPhone.
 */
public class DFillPro {
}
