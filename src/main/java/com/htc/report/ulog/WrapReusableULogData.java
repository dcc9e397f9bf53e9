/*
 * Offers a chaining API: the static obtain acts as factory, the addData and set methods return
 * this type so calls can be strung together, and recycle returns nothing. NoClassDefFoundError is
 * an Error, so catch (Exception) does not stop it.
 */
package com.htc.report.ulog;

/** Placeholder; every call fails with NoClassDefFoundError. */
public final class WrapReusableULogData {

    public static WrapReusableULogData obtain() {
    	throw new NoClassDefFoundError();
    }
	
	public WrapReusableULogData addData(String key, String data) {
		throw new NoClassDefFoundError();
	}
	
	public WrapReusableULogData setAppId(String appId) {
		throw new NoClassDefFoundError();
	}
	
	public WrapReusableULogData setCategory(String category) {
		throw new NoClassDefFoundError();
	}	
	
	public void recycle() {
		throw new NoClassDefFoundError();
	}
}
