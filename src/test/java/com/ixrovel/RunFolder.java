package com.ixrovel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.sun.net.httpserver.HttpServer;

/**
 * A user's working folder for one test: a copy of the project's run-time files under
 * target/runs/NAME, edited by the test, where RunManager runs in its own JVM as a user starts it.
 */
public class RunFolder {

	public static final String[] RUN_MANAGER_HEADER = { "Test Case Name", "Execute", "Browser", "Category", "Priority",
			"RunIterations", "SauceLabs", "ALM Test Lab Test Set", "ALM TC Name", "ALM Test Plan Test Set", "Data Sheet",
			"Feature File Name", "AUT Switch" };

	private static HttpServer server;

	public final File dir;
	public String output = "";
	/** Exit status of the last run. */
	public int exitValue;
	/** Environment variables added to the run's own. */
	public final Map<String, String> env = new HashMap<String, String>();

	public RunFolder(String name) throws IOException {
		dir = new File("target/runs/" + name).getAbsoluteFile();
		FileUtils.deleteDirectory(dir);
		for (String file : new String[] { "RunConfig.properties", "config.properties", "RunManager.xls",
				"ExecutionClassConfig.xml" }) {
			FileUtils.copyFile(new File(file), new File(dir, file));
		}
		for (String folder : new String[] { "ReportTemplate", "EmailTemplate", "TestData" }) {
			FileUtils.copyDirectory(new File(folder), new File(dir, folder));
		}
		new File(dir, "Reports").mkdirs();
		new File(dir, "Drivers").mkdirs();
		new File(dir, "src/main/resources/features").mkdirs();
		set("Environment", "QA");
		sheet("TestData/Excel/Regression.xls", "Environment", "Environment|EnvironmentUrl", "QA|" + pageUrl());
	}

	/** Serves the page under test on 127.0.0.1: /index.html titled Home. */
	public static synchronized String pageUrl() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] page = "<html><head><title>Home</title></head><body><h1 id=\"greeting\">Hello</h1></body></html>"
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.html";
	}

	/** Sets a key of RunConfig.properties. */
	public RunFolder set(String key, String value) throws IOException {
		File file = new File(dir, "RunConfig.properties");
		List<String> lines = new ArrayList<String>();
		boolean found = false;
		for (String line : Files.readAllLines(file.toPath())) {
			if (line.startsWith(key + "=")) {
				line = key + "=" + value;
				found = true;
			}
			lines.add(line);
		}
		if (!found)
			lines.add(key + "=" + value);
		Files.write(file.toPath(), lines);
		return this;
	}

	/** Replaces the rows of a sheet, rows given as "a|b|c"; the first row is the header. */
	public RunFolder sheet(String workbook, String sheetName, String... rows) throws IOException {
		File file = new File(dir, workbook);
		HSSFWorkbook wb;
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				wb = new HSSFWorkbook(in);
			}
		} else {
			wb = new HSSFWorkbook();
		}
		if (wb.getSheet(sheetName) != null)
			wb.removeSheetAt(wb.getSheetIndex(sheetName));
		HSSFSheet sheet = wb.createSheet(sheetName);
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			String[] values = rows[r].split("\\|", -1);
			for (int c = 0; c < values.length; c++) {
				if (!values[c].isEmpty())
					row.createCell(c).setCellValue(values[c]);
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return this;
	}

	/** Replaces the cases of the Regression sheet of RunManager.xls; each case as its cells "a|b|c". */
	public RunFolder cases(String... rows) throws IOException {
		String[] all = new String[rows.length + 1];
		all[0] = String.join("|", RUN_MANAGER_HEADER);
		System.arraycopy(rows, 0, all, 1, rows.length);
		return sheet("RunManager.xls", "Regression", all);
	}

	public RunFolder file(String path, String text) throws IOException {
		FileUtils.writeStringToFile(new File(dir, path), text, StandardCharsets.UTF_8);
		return this;
	}

	/** Compiles a user's class into the folder's classes, which the run finds before the project's. */
	public RunFolder compile(String className, String source) throws IOException {
		File file = new File(dir, "classes/" + className.replace('.', '/') + ".java");
		FileUtils.writeStringToFile(file, source, StandardCharsets.UTF_8);
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d",
				new File(dir, "classes").getPath(), file.getPath()) != 0)
			throw new IOException("Cannot compile " + className);
		return this;
	}

	/** Runs RunManager in this folder, with the given JVM options; returns its console output. */
	public String run(String... jvmOptions) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(Arrays.asList(jvmOptions));
		command.add("-cp");
		command.add(new File(dir, "classes") + File.pathSeparator + System.getProperty("java.class.path"));
		command.add("com.ixrovel.setup.RunManager");
		File log = new File(dir, "console.txt");
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log);
		builder.environment().putAll(env);
		Process process = builder.start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		exitValue = process.waitFor();
		output = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		return output;
	}

	/** The run's report folder Reports/TestRun_*. */
	public File runFolder() {
		File[] runs = new File(dir, "Reports").listFiles((d, n) -> n.startsWith("TestRun_"));
		Arrays.sort(runs);
		return runs[runs.length - 1];
	}

	/** Text of a report file of the run, with tags removed. */
	public String reportText(String relativePath) throws IOException {
		File file = new File(runFolder(), relativePath);
		if (file.isDirectory()) {
			file = file.listFiles((d, n) -> n.endsWith(".html"))[0];
		}
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8).replaceAll("(?s)<script.*?</script>", "")
				.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
	}
}
