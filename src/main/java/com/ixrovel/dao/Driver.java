/*
 * Builds Selenium WebDriver sessions for test cases and shuts them down. getWebDriver picks a path
 * from the global run type in HelperClass.baseModel. Grid modes go to getGridWebDriver,
 * SauceLabMultiBrowser goes to getSauceMultiBroswserDriver, and every other type goes to
 * getLocalSauceLabWebDriver, which chooses Sauce Labs or a local browser. Sauce Labs sessions draw
 * capabilities from the shared sauceLabCapabilities map, and local Chrome and IE drivers are found
 * through baseModel.driversPath. The static currentBrowser is set only when a multi-browser Sauce
 * session is made, and it decides which branch the static quitDriver methods take.
 */
package com.ixrovel.dao;

import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.Platform;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

public class Driver {
	/**
	 * Shared by all instances and threads; it holds the browser of the last multi-browser Sauce
	 * session and stays null until one is made.
	 */
	private static EnumClass.Browser currentBrowser = null;
	
	/**
	 * Each case only selects a builder: the two grid modes and SauceLabMultiBrowser are the only
	 * run types that leave the local-or-Sauce route, and the builder's result, possibly null, is
	 * returned as is.
	 */
	public WebDriver getWebDriver(TestCase currentTestCase){
		WebDriver driver = null;
		switch (HelperClass.baseModel.executionRunType) {
		case SingleThread:
			driver = getLocalSauceLabWebDriver(currentTestCase);
			break;
		case SauceLabs:
			driver = getLocalSauceLabWebDriver(currentTestCase);
			break;
		case SauceLabMultiBrowser:
			driver = getSauceMultiBroswserDriver(currentTestCase);
			break;
		case GridMultiBrowser:
			driver = getGridWebDriver(currentTestCase);
			break;
		case GridParallel:
			driver = getGridWebDriver(currentTestCase);
			break;
		case MultiBrowser:
			driver = getLocalSauceLabWebDriver(currentTestCase);
			break;
		case MultiThread:
			driver = getLocalSauceLabWebDriver(currentTestCase);
			break;
		default:
			driver = getLocalSauceLabWebDriver(currentTestCase);
			break;
		}
		return driver;
		
	}
	
	public WebDriver getLocalSauceLabWebDriver(TestCase currentTestCase){
		WebDriver driver = null;
		// Both the global runOnSauceLabs switch and the test case's own sauceLabFlag must be true;
		// otherwise the local browser named by currentTestCase.browser is started.
		if (HelperClass.baseModel.runOnSauceLabs && currentTestCase.sauceLabFlag) {
			driver = getSauceLabWebDriver(currentTestCase);
		}else {
			driver =getLocalWebDriver(currentTestCase, driver);
		}
		return driver;
		
	}
	
	public WebDriver getSauceMultiBroswserDriver(TestCase currentTestCase){
		WebDriver driver = null;
		// Recorded before the session starts, so that quitDriver can later tell whether the
		// session is IE.
		currentBrowser = currentTestCase.browser;
		DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
		desiredCapabilities.setCapability("name", currentTestCase.testCaseName);
		desiredCapabilities.setCapability("browserName", currentTestCase.browserName);
		desiredCapabilities.setCapability("version", currentTestCase.browserVersion);
		desiredCapabilities.setCapability("platform", currentTestCase.platform);
		// A malformed sauceLabsUrl is only printed; hubUrl then stays null and is still handed to
		// RemoteWebDriver.
		URL hubUrl = null;
		try {
			hubUrl = new URL(HelperClass.baseModel.sauceLabsUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		driver = new RemoteWebDriver(hubUrl, desiredCapabilities);
		return driver;
		
	}
	
	
	
	/**
	 * Starts a local browser for currentTestCase.browser; for a value with no case, the driver
	 * argument comes back unchanged, which is null when called from getLocalSauceLabWebDriver.
	 */
	private WebDriver getLocalWebDriver(TestCase currentTestCase, WebDriver driver) {
		switch (currentTestCase.browser) {
		case FireFox:
			driver = getFireFoxDriver();
			break;
		case Chrome:
			driver = getChromeDriver();
			break;
		case IE:
			driver = getIEDriver();
			break;
		case Safari:
			driver = getSafariDriver();
			break;
		case HtmlUnit:
			driver = getHTMLUnitDriver();
			break;
		default:
			break;
		}
		return driver;
	}
	private WebDriver getSauceLabWebDriver(TestCase currentTestCase) {
		WebDriver driver;
		// chromeEmulation selects a session with Chrome mobile emulation; both variants copy
		// sauceLabCapabilities.
		if (!HelperClass.baseModel.chromeEmulation) {
			driver = getSauceLabDriver(currentTestCase);
		} else {
			driver = getMobSauceLabDriver(currentTestCase);
		}
		// The browser choice is read from the run config unless runMode is BDD and runSource is
		// not RunManager; BDD from RunManager reads it, and so does any non-BDD mode. It runs
		// after the remote session is created, so it only updates currentTestCase.browser and not
		// the session's capabilities; an IOException is printed and the browser is left as it was.
		if ((HelperClass.baseModel.runMode == EnumClass.RunMode.BDD && HelperClass.baseModel.runSource == EnumClass.RunSource.RunManager) || HelperClass.baseModel.runMode != EnumClass.RunMode.BDD) {
			//Read browser choice from runConfig file
			try {
				setTestCaseBrowser(currentTestCase);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return driver;
	}

	
	private void setTestCaseBrowser(TestCase currentTestCase) throws IOException {
		String browser = HelperClass.readRunConfigProperties("capability.browserName");
		
		EnumClass.Browser tcBrowser = EnumClass.Browser.Chrome;
		String tagExecPlatform = HelperClass.baseModel.platForm;
		if (ExecutionSession.isJenkinsExecute) {
		}
		// Prefixes are case-sensitive: "Firefox" gives FireFox and "Safari" gives Safari, while
		// anything unmatched, such as "Chrome" with a capital C, keeps the Chrome default set
		// above.
		if(browser.startsWith("chr"))
			tcBrowser = EnumClass.Browser.Chrome;
		else if(browser.startsWith("Fir"))
			tcBrowser = EnumClass.Browser.FireFox;
		else if(browser.startsWith("IE"))
			tcBrowser = EnumClass.Browser.IE;
		else if(browser.startsWith("Saf"))
			tcBrowser = EnumClass.Browser.Safari;
		currentTestCase.browser = tcBrowser;
	}

	private WebDriver getSauceLabDriver(TestCase currentTestCase) {
		WebDriver driver = null;
		DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
		// The name is set before the shared capabilities are copied, so a "name" entry in
		// sauceLabCapabilities replaces the test case name.
		desiredCapabilities.setCapability("name", currentTestCase.testCaseName);
		setCapabilitiesUsingSaucelabCap(desiredCapabilities);
		URL hubUrl = null;
		try {
			hubUrl = new URL(HelperClass.baseModel.sauceLabsUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		driver = new RemoteWebDriver(hubUrl, desiredCapabilities);
		return driver;
	}
	
	private WebDriver getMobSauceLabDriver(TestCase currentTestCase) {
		WebDriver driver = null;
		DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
		desiredCapabilities.setCapability("name", currentTestCase.testCaseName);
		setCapabilitiesUsingSaucelabCap(desiredCapabilities);
		Map<String,String> mobileEmulation = new HashMap<String,String>();
		mobileEmulation.put("deviceName", HelperClass.baseModel.chromeEmulationDevice);
		Map<String, Object> chromeOptions = new HashMap<String, Object>();
		chromeOptions.put("mobileEmulation", mobileEmulation);
		// Set after the shared capabilities are copied, so this chromeOptions value replaces any
		// chromeOptions entry from that map.
		desiredCapabilities.setCapability("chromeOptions", chromeOptions);
		URL hubUrl = null;
		try {
			hubUrl = new URL(HelperClass.baseModel.sauceLabsUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		driver = new RemoteWebDriver(hubUrl, desiredCapabilities);
		return driver;
	}
	/**
	 * Copies every entry as a string capability; an entry whose key is already set overwrites it.
	 */
	private void setCapabilitiesUsingSaucelabCap(DesiredCapabilities desiredCapabilities) {
		for (Map.Entry<String, String> entry : HelperClass.baseModel.sauceLabCapabilities.entrySet()) {
			desiredCapabilities.setCapability(entry.getKey(), entry.getValue());
		}
	}
	private WebDriver getSafariDriver() {
		WebDriver driver = null;
		try {
			// Any failure is logged; the result is null if construction failed, or the created
			// driver if a later setup call failed.
			driver = new SafariDriver();
			driver.manage().window().maximize();
			// The implicit wait is 30 seconds here, 45 for Firefox and 60 for Chrome and IE.
			driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.toString());
		}
		return driver;
	}

	private WebDriver getHTMLUnitDriver() {
		// Not wrapped in a try, so construction errors reach the caller, unlike the other local
		// builders.
		HtmlUnitDriver driver = new HtmlUnitDriver();
		driver.setJavascriptEnabled(true);
		// Turns off the root java.util.logging logger, which silences every logger in the process
		// that inherits its level, not just HtmlUnit's.
		Logger.getLogger("").setLevel(Level.OFF);
		return driver;
	}

	private WebDriver getIEDriver() {
		WebDriver driver = null;
		try {
			// driversPath is joined as is, so a driversPath of "drivers" gives
			// "drivers/IEDriverServer.exe".
			String ieDriverPath = HelperClass.baseModel.driversPath + "/IEDriverServer.exe";
			System.setProperty("webdriver.ie.driver", ieDriverPath);
			DesiredCapabilities capabilities = DesiredCapabilities.internetExplorer();
			capabilities.setCapability("ignoreProtectedModeSettings", true);
			capabilities.setCapability("ensureCleanSession", true);
			driver = new InternetExplorerDriver(capabilities);
			driver.manage().deleteAllCookies();
			// exec starts the RunDll32 command and returns without waiting for it to finish.
			Runtime.getRuntime().exec("RunDll32.exe InetCpl.cpl,ClearMyTracksByProcess 2");
			driver.manage().window().maximize();
			// If a call after construction throws, the created driver is still returned; if
			// construction throws, null is returned.
			driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.toString());
		}
		return driver;
	}

	public WebDriver getChromeDriver() {
		WebDriver driver = null;
		try {
			String chromeDriverPath = HelperClass.baseModel.driversPath + "/chromedriver.exe";
			System.setProperty("webdriver.chrome.driver", chromeDriverPath);
			// chromedriver starts Chromium itself, not through Debian's launcher, so the flags in
			// CHROMIUM_FLAGS (as root: --no-sandbox) reach it only from here
			ChromeOptions chromeOptions = new ChromeOptions();
			// The flags are trimmed, then split on runs of whitespace, so "  --no-sandbox
			// --headless " becomes the two arguments --no-sandbox and --headless, with no empty
			// leading token.
			if (System.getenv("CHROMIUM_FLAGS") != null)
				chromeOptions.addArguments(System.getenv("CHROMIUM_FLAGS").trim().split("\\s+"));
			driver = new ChromeDriver(chromeOptions);
			driver.manage().window().maximize();
			driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.toString());
		}

		return driver;
	}

	private WebDriver getFireFoxDriver() {
		WebDriver driver = null;
		try {
			driver = new FirefoxDriver();
			driver.manage().window().maximize();
			driver.manage().timeouts().implicitlyWait(45, TimeUnit.SECONDS);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.toString());
		}
		return driver;
	}

	public WebDriver getGridWebDriver(TestCase currentTestCase) {
		RemoteWebDriver driver = null;
		String browser = "";
		Platform platform = null;
		switch (currentTestCase.currentGrid.platform) {
		case Windows:
			platform = Platform.WINDOWS;
			break;
		case MAC:
			platform = Platform.MAC;
			break;
		case Android:
			platform = Platform.ANDROID;
			break;
		default:
			break;
		}
		try {
			// Only FireFox and Chrome are mapped; any other browser leaves the requested browser
			// name as the empty string.
			switch (currentTestCase.browser) {
			case FireFox:
				browser = "firefox";
				break;
			case Chrome:
				browser = "chrome";
				break;
			default:
				break;

			}
			// The grid node URL serves as the hub address; a malformed URL or a failed session
			// start is printed and null is returned.
			URL hubUrl = new URL(currentTestCase.currentGrid.nodeUrl);
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setBrowserName(browser);
			driver = new RemoteWebDriver(hubUrl, capabilities);
			driver.manage().deleteAllCookies();
		} catch (Exception ex) {
			System.out.println("Catch Block : Error Occurded");
			ex.printStackTrace();
		}
		return driver;
	}

	/**
	 * For IE, cleanup runs only when sauceFlag is false, else the remote driver is only quit;
	 * non-IE drivers are closed, then quit, with errors printed.
	 */
	public static void quitDriver(WebDriver driver, boolean sauceFlag) throws IOException {
		// The branch follows the browser recorded by the last multi-browser Sauce session, not the
		// driver passed in; if no such session was made, the non-IE branch is taken.
		if (currentBrowser != EnumClass.Browser.IE) {
			try {
				driver.close();
				driver.quit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (sauceFlag) {
				// Not inside a try, so an exception from quit reaches the caller.
				driver.quit();
			} else {
				try {
					driver.manage().deleteAllCookies();
					// Runs while the IE session is still open, before close and quit; exec does
					// not wait for the command.
					Runtime.getRuntime().exec("RunDll32.exe InetCpl.cpl,ClearMyTracksByProcess 255");
					driver.close();
					driver.quit();
					Process currentProcess = Runtime.getRuntime().exec("IEDriverServer.exe");
					currentProcess.destroy();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static void quitDriver(WebDriver driver) throws IOException {
		if (currentBrowser != EnumClass.Browser.IE) {
				// Unlike the two-argument overload, close and quit are not caught here, so any
				// failure, including a null driver, propagates to the caller.
				driver.close();
				driver.quit();
		} else if (currentBrowser == EnumClass.Browser.IE) {
				try {
					driver.manage().deleteAllCookies();
					Runtime.getRuntime().exec("RunDll32.exe InetCpl.cpl,ClearMyTracksByProcess 255");
					driver.close();
					driver.quit();
					Process currentProcess = Runtime.getRuntime().exec("IEDriverServer.exe");
					currentProcess.destroy();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			
		}
	}
	
	public WebDriver getDriver(EnumClass.Browser browser) throws Exception {
		// A null driversPath triggers run-manager setup first, and the two session flags bracket
		// that call; if it throws, initializationNotForExec stays true and isRunManagerInitialized
		// is not set.
		if (HelperClass.baseModel.driversPath == null) {
			ExecutionSession.initializationNotForExec = true;
			HelperClass.initializeRunManager();
			ExecutionSession.isRunManagerInitialized = true;
			ExecutionSession.initializationNotForExec = false;
		}
		WebDriver driver = null;
		// Only FireFox, Chrome and IE are handled here; any other browser returns null.
		switch (browser) {
		case FireFox:
			driver = getFireFoxDriver();
			break;
		case Chrome:
			driver = getChromeDriver();
			break;
		case IE:
			driver = getIEDriver();
			break;
		default:
			break;

		}
		return driver;
	}


}
