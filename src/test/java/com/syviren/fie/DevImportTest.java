package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * The L import of an XML file from an FTP server: an EMeter with a GPRS module, a DCU with a
 * module, and a device of a model that is not known.
 */
class DevImportTest extends FieTestBase {

	private static final int FTP_PORT = 21021;

	private static FakeFtpServer ftp;

	private static String device(String type, String serial, String model, String module) {
		return "<Device><Device_type>" + type + "</Device_type><serialNumber>" + serial + "</serialNumber>"
				+ "<LogicalDeviceName>LN-" + serial + "</LogicalDeviceName><Manufacturing>"
				+ "<manufacturerIdentifier>KAIFA</manufacturerIdentifier><DeviceModle>" + model + "</DeviceModle>"
				+ "<hardwareVersion>H1</hardwareVersion><firmwareVersion>F1</firmwareVersion>"
				+ "<Date_of_manufactory>20260105</Date_of_manufactory></Manufacturing>"
				+ "<Asset><Device_type>GPRS</Device_type><serialNumber>" + module + "</serialNumber>"
				+ "<LogicalDeviceName>IMEI-" + module + "</LogicalDeviceName><Manufacturing>"
				+ "<DeviceModle>GM-1</DeviceModle><Date_of_manufactory>20260102</Date_of_manufactory>"
				+ "</Manufacturing></Asset></Device>";
	}

	@BeforeAll
	static void startFtp() {
		ftp = new FakeFtpServer();
		ftp.setServerControlPort(FTP_PORT);
		ftp.addUserAccount(new UserAccount("fie", "secret", "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/in"));
		files.add(new FileEntry("/in/other.xml", "<Devices/>"));
		files.add(new FileEntry("/in/broken_20260111.xml", "<Devices>" + device("EMeter", "LEM5", "EM-100", "LGP5")));
		files.add(new FileEntry("/in/devices_20260110.xml", "<Devices>" + device("EMeter", "LEM1", "EM-100", "LGP1")
				+ device("DCU", "LDCU1", "DCU-1", "LGP2") + device("EMeter", "LEM9", "NO-SUCH-MODEL", "LGP9") + "</Devices>"));
		ftp.setFileSystem(files);
		ftp.start();
	}

	@AfterAll
	static void stopFtp() {
		ftp.stop();
	}

	@BeforeEach
	void data() {
		for (String table : new String[] { "am_asset_dev", "am_asset", "amr_import_detail", "sys_model", "amr_con_scheme", "amr_gprs_scheme" }) {
			jdbc.update("DELETE FROM " + table);
		}
		jdbc.update("DELETE FROM sys_dictionary WHERE TABLE_NAME <> 'CSV_SEPARATOR'");
		jdbc.update("INSERT INTO sys_dictionary (TABLE_NAME, CODE, DESCRIPTION, PARENT_CODE, V1) VALUES "
				+ "('XML_FTP_PARAMS','0',NULL,NULL,'ftp://fie:secret@localhost:" + FTP_PORT + "/in'), "
				+ "('MODULE_MODEL','MMG','GPRS',NULL,NULL), ('NW_TYPE','2','GPRS',NULL,NULL), "
				+ "('XML_GPRS_SCHEME','1',NULL,'SM-EM','GS1'), ('XML_CON_SCHEME','1',NULL,'SM-DCU','CS-LAN'), "
				+ "('XML_CON_SCHEME','2',NULL,'SM-DCU','CS-GPRS')");
		jdbc.update("INSERT INTO sys_model VALUES ('SM-EM','EM-100'), ('SM-DCU','DCU-1')");
		jdbc.update("INSERT INTO amr_gprs_scheme VALUES ('GS1','meter-gprs')");
		jdbc.update("INSERT INTO amr_con_scheme VALUES ('CS-GPRS','dcu-gprs')");
	}

	private String details() {
		List<Map<String, Object>> rows = jdbc.queryForList("SELECT CODE, STATUS, REMARKS FROM amr_import_detail WHERE ID='L-1' ORDER BY CODE");
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> row : rows) {
			out.append(row.get("CODE")).append(':').append(row.get("STATUS")).append(':').append(row.get("REMARKS")).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	void importsDevicesAndModules() throws Exception {
		runTask("L-1", "L", "20260110", "devices");
		Map<String, Object> task = task("L-1");
		assertEquals("2|3|2|0", task.get("STATUS") + "|" + task.get("TOTAL_COUNT") + "|" + task.get("SUCCESS_COUNT") + "|" + task.get("REMARKS"));
		assertEquals("LDCU1:0:null LEM1:0:null LEM9:1:No model", details());
		assertEquals("LDCU1|L-1|1|CS-GPRS|dcu-gprs|SM-DCU|LGP2, LEM1|L-1|2|GS1|meter-gprs|SM-EM|LGP1, LGP1|L-1m||||MMG|LGP1, LGP2|L-1m||||MMG|LGP2",
				String.join(", ", jdbc.queryForList("SELECT CODE||'|'||ASSET_CODE||'|'||SCHEME_TYPE||'|'||SCHEME_CODE||'|'||SERVICE_TYPE"
						+ "||'|'||METER_MODEL||'|'||MODULE_CODE FROM am_asset_dev ORDER BY CODE", String.class)));
		assertEquals("L-1|1|2, L-1m|7|2", String.join(", ", jdbc.queryForList(
				"SELECT CODE||'|'||ASSET_TYPE||'|'||DEV_COUNT FROM am_asset ORDER BY CODE", String.class)));
	}

	@Test
	void malformedFileOrWrongPasswordFails() throws Exception {
		runTask("L-BROKEN", "L", "20260111", "devices");
		assertEquals("3", task("L-BROKEN").get("STATUS"));
		jdbc.update("UPDATE sys_dictionary SET V1=? WHERE TABLE_NAME='XML_FTP_PARAMS'", "ftp://fie:wrong@localhost:" + FTP_PORT + "/in");
		runTask("L-PASSWORD", "L", "20260110", "devices");
		assertEquals("3|0", task("L-PASSWORD").get("STATUS") + "|" + jdbc.queryForObject("SELECT COUNT(*) FROM am_asset_dev", Integer.class));
	}

	@Test
	void secondRunReportsRepeatedCodes() throws Exception {
		runTask("L-1", "L", "20260110", "devices");
		requestTask("{\"content\":{\"code\":\"L-1\"}}");
		assertEquals("2|2", task("L-1").get("STATUS") + "|" + task("L-1").get("REMARKS"));
		assertEquals("LDCU1:1:Code repeated! LEM1:1:Code repeated! LEM9:1:No model", details());
		// a new task of the same file, where no device is new
		runTask("L-2", "L", "20260110", "devices");
		assertEquals("2|2|0", task("L-2").get("STATUS") + "|" + task("L-2").get("REMARKS") + "|" + task("L-2").get("SUCCESS_COUNT"));
	}
}
