package com.ixrovel.setup;

/**
 * ALM credentials and connection check. (Skeleton: completed with the ALM work.)
 */
public class ALMLogin {

	public boolean qcUpdate() {
		return false;
	}

	public String getUserName() {
		return "";
	}

	public String getPassword() {
		return "";
	}

	public void verifyQCConnection() throws Exception {
	}
}
