/*
 * Shared formatting constants; Locale.US keeps the digits ASCII whatever the device locale.
 */
package com.pelvavio.fisheye2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {
	/**
	 * Names a picture after the time it is taken, to the second.
	 */
	final static SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
}
