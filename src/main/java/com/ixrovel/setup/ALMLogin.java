package com.ixrovel.setup;

import com.ixrovel.helper.ALMRest;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.logger.HomerLogger;

/**
 * ALM settings of the run and the check that ALM accepts its user.
 */
public class ALMLogin {

	/*****************************************************************************************
	 **Procedure Name         : qcUpdate
	 **Procedure Description  : Whether the results go to ALM (UpdateResultsToALM)
	 *****************************************************************************************/
	public boolean qcUpdate() {
		return HelperClass.baseModel.almUpdateResults;
	}

	/*****************************************************************************************
	 **Procedure Name         : getUserName
	 **Procedure Description  : ALM user from RunConfig.properties (ALMUserName)
	 *****************************************************************************************/
	public String getUserName() {
		return HelperClass.readRunConfigProperties("ALMUserName");
	}

	/*****************************************************************************************
	 **Procedure Name         : getPassword
	 **Procedure Description  : ALM password from RunConfig.properties (ALMPassword)
	 *****************************************************************************************/
	public String getPassword() {
		return HelperClass.readRunConfigProperties("ALMPassword");
	}

	/*****************************************************************************************
	 **Procedure Name         : verifyQCConnection
	 **Procedure Description  : Logs in to the ALM server, domain and project, checks the session and
	 **                         logs out; throws "ALM login failed" when that fails
	 *****************************************************************************************/
	public void verifyQCConnection() throws Exception {
		try {
			ALMRest.verifyLogin(getUserName(), getPassword());
			System.out.println("ALM login verified for user '" + getUserName() + "' on " + HelperClass.baseModel.almServerName);
		} catch (Exception ex) {
			String message = "ALM login failed for user '" + getUserName() + "' on " + HelperClass.baseModel.almServerName
					+ " (domain " + HelperClass.baseModel.almDomainName + ", project " + HelperClass.baseModel.almProjectName
					+ "): " + ex.getMessage();
			HomerLogger.getInstance().severe(message);
			throw new Exception(message);
		}
	}
}
