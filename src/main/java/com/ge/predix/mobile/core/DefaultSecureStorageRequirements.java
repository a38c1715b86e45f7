package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

class DefaultSecureStorageRequirements implements SecureStorageRequirements {
	private byte[] mac = null;
	private File secStorageFile = null;

	@Override
	public byte[] getDeviceID() {
		// The address is looked up once and cached; a null result is not cached, so the lookup
		// runs again on the next call.
		if (null == mac) {
			InetAddress ip = null;
			try {
				ip = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				PredixSDKLogger.error(this.getClass().getName(), e.getLocalizedMessage());
			}
			NetworkInterface network = null;
			try {
				// If getLocalHost failed, ip is null here, and so is network.
				network = ip == null ? null : NetworkInterface.getByInetAddress(ip);
			} catch (SocketException e) {
				PredixSDKLogger.error(this.getClass().getName(), e.getLocalizedMessage());
			}
			try {
				mac = network == null ? null : network.getHardwareAddress();
				// A loopback address has no hardware address, and no interface may match the
				// address; the first interface that has one stands for the device then.
				for (Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces(); mac == null && all.hasMoreElements(); ) {
					mac = all.nextElement().getHardwareAddress();
				}
			} catch (SocketException e) {
				PredixSDKLogger.error(this.getClass().getName(), e.getLocalizedMessage());
			}
		}
		return mac;
	}

	@Override
	public File getStoragePropertiesFile() {
		if (null == secStorageFile) {
			String secStorageDir = "SecureStorage";
			String secStorageFileName = "securestorage.properties";
			// The path is relative to the process working directory: four levels up, then into
			// SecureStorage.
			this.secStorageFile = new File("../../../../" + secStorageDir, secStorageFileName);
		}
		return secStorageFile;
	}

}
