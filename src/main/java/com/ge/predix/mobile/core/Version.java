package com.ge.predix.mobile.core;

public final class Version {
	/**
	 * BuildVersion joins version and build number with a dot, so "1.1" and "372" give "1.1.372".
	 */
	private static final String buildnumber = "372";
	private static final String version = "1.1";
	private static final String commit = "f3627d4ed421b2e508cab12496bae37cb7291997";
	
	/**
	 * The SDK version.
	 */
	public static final String Version = version;
	
	/**
	 * The SDK version with the build number appended.
	 */
	public static final String BuildVersion = version + "." + buildnumber;	
	
	/**
	 * The SDK Git commit ID.
	 */
	public static final String Commit = commit;
}
