package com.ge.predix.mobile.util;

/**
 * Converts between byte arrays and text with two hex digits per byte, written in upper case.
 */
public class ByteArrayHexStringConverter {

	/**
	 * Convert byte array to corresponding Hex String with the given radix
	 * 
	 * @param bytes
	 *            byte array
	 * @param radix
	 *            radix of Hex String
	 * @return Hex String
	 */
	public static String byteArrayToHexString(byte[] bytes, int radix) {
		StringBuffer stringBuffer = new StringBuffer(2 * bytes.length);

		for (byte currentByte : bytes) {
			// Masking turns a negative byte into 0..255, so there are at most two digits, e.g. -1
			// becomes 255, written FF.
			int eightBits = currentByte & 0xFF;
			// With radix 16, values 0..15 get a leading zero, e.g. 10 becomes 0A.
			if (eightBits < radix) {
				stringBuffer.append('0');
			}
			stringBuffer.append(Integer.toHexString(eightBits));
		}
		return stringBuffer.toString().toUpperCase();
	}

	/**
	 * Convert Hex String to byte array
	 * 
	 * @param hex
	 *            Hex String
	 * @param radix
	 *            radix of Hex String
	 * @return corresponding byte array
	 */
	public static byte[] hexStringToByteArray(String hex, int radix) {
		// Two characters make one byte, so an odd trailing character is ignored.
		byte[] byteArray = new byte[hex.length() / 2];
		for (int i = 0; i < byteArray.length; i++) {
			int index = i * 2;

			byteArray[i] = (byte) Integer.parseInt(hex.substring(index, index + 2), radix);
		}
		return byteArray;
	}
}
