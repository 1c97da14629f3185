/*
 * Builds and sends the end-of-run summary email. sendEmail reads the SMTP host, sender, recipients
 * and subject from HelperClass.baseModel and marks the subject by scanning
 * ExecutionSession.lstTestCase for failures. It then combines an HTML body built by setEmailData
 * with SummaryReport.html taken from the report run path. A MessagingException is logged rather
 * than rethrown, so the caller continues after a failed send.
 */
package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.SBReplaceUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Helper class is internally used by HOMER library
 * 
 *
 */
public class EmailHelper {
	
	public static void sendEmail() {
		try {
			String host = HelperClass.baseModel.emailHost;
			String from = HelperClass.baseModel.emailFrom;
			String[] toList = HelperClass.baseModel.lstEmailto;
			String fileAttachment = HelperClass.baseModel.reportRunPath + "/SummaryReport.html";

			// Get system properties
			Properties props = System.getProperties();
			// Set up mail server
			props.put("mail.smtp.host", host);
			
			// Create a mail session.
			Session session = Session.getInstance(props, null);
			MimeMessage message = new MimeMessage(session);

			// Set From:
			message.setFrom(new InternetAddress(from));

			InternetAddress[] addressTo = new InternetAddress[toList.length];

			for (int i = 0; i < toList.length; i++) {
				addressTo[i] = new InternetAddress(toList[i]);
			}
			// Every address goes into the TO field, in the order of lstEmailto.
			message.setRecipients(Message.RecipientType.TO, addressTo);

			// Set Subject:
			String appendSubject = "";
			
			// The subject ends in " is Successful" unless at least one test case is FAIL. WARNING
			// and NA count as success, and an empty test case list also gives " is Successful".
			boolean resultPass = true;
			for (TestCase testCase:ExecutionSession.lstTestCase) { 
				if (testCase.overAllResult.equals(EnumClass.OverAllResult.FAIL)) {
					resultPass = false;
					break;
				}
			}
			
			if (resultPass)
				appendSubject = " is Successful";
			else
				appendSubject = " is Failed";

			message.setSubject(HelperClass.baseModel.emailSubject + appendSubject);

			// Set HTML Body
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			// The body is the filled template, sent as text/html.
			messageBodyPart.setContent(setEmailData(), "text/html");

			// Part one is the HTML body and part two is the attached summary report.
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			// Set Attachments
			messageBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(fileAttachment);
			messageBodyPart.setDataHandler(new DataHandler(source));
			// The attachment keeps a fixed name, whatever the path it was read from.
			messageBodyPart.setFileName("SummaryReport.html");
			
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);
			
			// Send message
			Transport.send(message);
		} catch (MessagingException me) {
			// The wrapped cause's message is logged when there is one, since it is usually more
			// specific than the outer exception's message.
			Throwable cause = me.getCause() != null ? me.getCause() : me;
			HomerLogger.getInstance().severe("Error sending Email " + cause.getMessage());
		}
	}

	private static String setEmailData() {
		List<TestCase> listTstCases = ExecutionSession.lstTestCase;
		List<TestCase> passedTestCase = new ArrayList<>();
		for (TestCase tstCase : listTstCases) {
			if (tstCase.overAllResult.equals(EnumClass.OverAllResult.PASS))
				passedTestCase.add(tstCase);
		}
		List<TestCase> failedTestCase = new ArrayList<>();
		for (TestCase tstCase : listTstCases) {
			if (tstCase.overAllResult.equals(EnumClass.OverAllResult.FAIL))
				failedTestCase.add(tstCase);
		}
		// The total counts only PASS and FAIL test cases. For example, 3 PASS, 1 FAIL and 2
		// WARNING give Pass 3, Fail 1 and Total 4.
		int totalTC = passedTestCase.size() + failedTestCase.size();
		// replaceString edits this copy of the template in place, one ##...## placeholder per
		// call.
		StringBuilder emailBuilder = new StringBuilder(HelperClass.baseModel.emailHTML);
		SBReplaceUtil.replaceString(emailBuilder, "##Module##", HelperClass.baseModel.runModuleToExecute);
		// ##QAEnv## and ##Environment## are both filled from runEnvironmentName.
		SBReplaceUtil.replaceString(emailBuilder, "##QAEnv##",HelperClass.baseModel. runEnvironmentName);
		// The date is formatted in the default locale's date-time style at the moment the email is
		// built.
		SBReplaceUtil.replaceString(emailBuilder, "##Date##", DateFormat.getDateTimeInstance().format(new Date()));
		SBReplaceUtil.replaceString(emailBuilder, "##Environment##", HelperClass.baseModel.runEnvironmentName);
		SBReplaceUtil.replaceString(emailBuilder, "##Build##", HelperClass.baseModel.runBuildVersion);
		SBReplaceUtil.replaceString(emailBuilder, "##Pass##", String.valueOf(passedTestCase.size()));
		SBReplaceUtil.replaceString(emailBuilder, "##Fail##", String.valueOf(failedTestCase.size()));
		SBReplaceUtil.replaceString(emailBuilder, "##Total##", String.valueOf(totalTC));
		SBReplaceUtil.replaceString(emailBuilder, "##RegardsFrom##", HelperClass.baseModel.emailRegardsFrom);
		return emailBuilder.toString();
	}
}
