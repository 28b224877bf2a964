/*
 * Exercises the H load profile export on data from profileData("MH1", 30). Conditions hold a date
 * range, 0 for by-model or 1 for by-device, the model or meter number, slash-separated item codes,
 * and an optional fifth field where 1 gives CSV. Excel output has a sheet per item when by model
 * and per meter when by device. CSV output is replaced by a zip with the same base name, which the
 * task row's FILENAME then names and zipped reads back.
 */
package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

/**
 * The H load profile of 2026-01-01: two meters of model MH1 whose items are captured every 30
 * minutes (profileData).
 */
class ProfileProcessTest extends FieTestBase {

	private static final String DIR = System.getProperty("user.dir");

	@BeforeEach
	void data() {
		profileData("MH1", 30);
	}

	/**
	 * Reads one zip entry as UTF-8 and splits on any line break, so CRLF and LF both work. split
	 * drops trailing empty strings, so a final newline adds no line.
	 */
	private static List<String> zipped(String zipName, String entryName) throws Exception {
		try (ZipFile zip = new ZipFile(new File(DIR + zipName))) {
			ZipEntry entry = zip.getEntry(entryName);
			return List.of(StreamUtils.copyToString(zip.getInputStream(entry), StandardCharsets.UTF_8).split("\\R"));
		}
	}

	@Test
	void excelByModel() throws Exception {
		runTask("H-XM", "H", "2026-01-01/2026-01-01|0|MH1|03000002/03470002", "/fie/export/hx/h-model.xlsx");
		assertEquals("2", task("H-XM").get("STATUS"));
		try (Workbook book = WorkbookFactory.create(new File(DIR + "/fie/export/hx/h-model.xlsx"))) {
			Sheet kwh = book.getSheet("03000002");
			assertEquals("Load Profile - Active energy", cells(kwh, 0, 0));
			// In the Active energy sheet each slot takes two columns, the reading and its -PTCT
			// column, so slot n starts at column 4 + 2n: 00:30 at 6 and 01:00 at 8.
			assertEquals("SN|2026-01-01 00:00:00|2026-01-01 00:00:00-PTCT|2026-01-01 00:30:00|2026-01-01 01:00:00",
					cells(kwh, 2, 0, 4, 5, 6, 8));
			// Column 7, after the 00:30 reading, holds 12245.4289, which is 12345.6789 − 100.25.
			assertEquals("1|MH1-M1|Dave|R1|100.25|12245.4289|12345.6789", cells(kwh, 3, 0, 1, 2, 3, 6, 7, 8));
			assertEquals("2|MH1-M2||R2|7.0", cells(kwh, 4, 0, 1, 2, 3, 6));
			Sheet current = book.getSheet("03470002");
			// The Current sheet has one column per slot, so 00:30 is already column 5.
			assertEquals("2026-01-01 00:30:00|MH1-M1|1.5", cells(current, 2, 5) + "|" + cells(current, 3, 1, 5));
		}
		// the PTCT active power total, column PA_PTCT
		jdbc.update("MERGE INTO amr_read_p (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, PA_PTCT) KEY (DEVICE_CODE, DATA_TIME) "
				+ "VALUES (TO_DATE('2026-01-01 00:30:00', 'yyyy-mm-dd hh24:mi:ss'), 'MH1-D1', 'MH1-M1', 'MH1', 42.5)");
		runTask("H-PA", "H", "2026-01-01/2026-01-01|0|MH1|03474002_P", "/fie/export/hx/h-pa.xlsx");
		try (Workbook book = WorkbookFactory.create(new File(DIR + "/fie/export/hx/h-pa.xlsx"))) {
			assertEquals("MH1-M1|42.5", cells(book.getSheetAt(0), 3, 1, 6));
		}
	}

	@Test
	void excelByDevice() throws Exception {
		// Fifth field 0 keeps Excel; by device, each meter gets a sheet named by its meter number
		// with a row per slot.
		runTask("H-XD", "H", "2026-01-01/2026-01-01|1|MH1-M1|03000002/03470002|0", "/fie/export/hx/h-dev.xlsx");
		assertEquals("2", task("H-XD").get("STATUS"));
		try (Workbook book = WorkbookFactory.create(new File(DIR + "/fie/export/hx/h-dev.xlsx"))) {
			Sheet sheet = book.getSheet("MH1-M1");
			assertEquals("DID|Date|Time|Int.Len|KWH_PTCT||I_PTCT", cells(sheet, 0, 0, 1, 2, 3, 4, 5, 6));
			assertEquals("MH1-M1|2026-01-01|00:30:00|30.0|200.5||3.0", cells(sheet, 2, 0, 1, 2, 3, 4, 5, 6));
			// 24490.8578 is 24691.3578 − 200.5, the 01:00 reading less the 00:30 one.
			assertEquals("01:00:00|24691.3578|24490.8578|", cells(sheet, 3, 2, 4, 5, 6));
		}
	}

	@Test
	void csvByModelZipsAFilePerItem() throws Exception {
		FileSystemUtils.deleteRecursively(new File(DIR + "/fie/export/hc"));
		// The .csv path becomes h-model.zip, holding a folder named h-model with one file per item
		// named by its description.
		runTask("H-CM", "H", "2026-01-01/2026-01-01|0|MH1|03000002/03470002|1", "/fie/export/hc/sub/h-model.csv");
		assertEquals("2", task("H-CM").get("STATUS"));
		assertEquals("/fie/export/hc/sub/h-model.zip", task("H-CM").get("FILENAME"));
		List<String> kwh = zipped("/fie/export/hc/sub/h-model.zip", "h-model/Active energy.csv");
		assertEquals("Load Profile - Active energy", kwh.get(0));
		assertTrue(kwh.get(2).startsWith("SN,Meter No.,Full Name,Account No.,2026-01-01 00:00:00,,2026-01-01 00:30:00,,"), kwh.get(2));
		assertTrue(kwh.get(3).startsWith("1,MH1-M1,Dave,R1,,,100.25,12245.4289,12345.6789,,,"), kwh.get(3));
		assertTrue(zipped("/fie/export/hc/sub/h-model.zip", "h-model/Current.csv").get(3).startsWith("1,MH1-M1,Dave,R1,,1.5"));
	}

	@Test
	void csvByModelOfOneKnownItemKeepsTheFolder() throws Exception {
		// The kept file checks that other content of the output folder survives. With one known
		// item the zip holds h-one.csv at its top level, and the unknown 99999999 does not fail
		// the task as it does alone in H-UNKNOWN.
		File folder = new File(DIR + "/fie/export/h1k");
		FileSystemUtils.deleteRecursively(folder);
		folder.mkdirs();
		new File(folder, "kept.txt").createNewFile();
		runTask("H-1K", "H", "2026-01-01/2026-01-01|0|MH1|03000002/99999999|1", "/fie/export/h1k/h-one.csv");
		assertEquals("2|true", task("H-1K").get("STATUS") + "|" + new File(folder, "kept.txt").exists());
		assertTrue(zipped("/fie/export/h1k/h-one.zip", "h-one.csv").get(3).startsWith("1,MH1-M1,Dave,R1,,,100.25"));
	}

	@Test
	void csvByModelOfTenThousandMeters() throws Exception {
		// Rows are deleted first so reruns start at exactly 10000 meters; SYSTEM_RANGE generates
		// one device and one 00:30 current reading per number.
		jdbc.update("DELETE FROM am_device WHERE METER_MODEL='MBIG'");
		jdbc.update("DELETE FROM amr_read_i WHERE METER_MODEL='MBIG'");
		jdbc.update("INSERT INTO am_device (ID, DEVICE_NUM, METER_MODEL, STATUS) SELECT 'BIG-'||X, 'BIGM-'||X, 'MBIG', '0' FROM SYSTEM_RANGE(1, 10000)");
		jdbc.update("INSERT INTO amr_read_i (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, I) SELECT "
				+ "TO_DATE('2026-01-01 00:30:00', 'yyyy-mm-dd hh24:mi:ss'), 'BIG-'||X, 'BIGM-'||X, 'MBIG', X FROM SYSTEM_RANGE(1, 10000)");
		runTask("H-BIG", "H", "2026-01-01/2026-01-01|0|MBIG|03470002|1", "/fie/export/hbig/h-big.csv");
		assertEquals("2", task("H-BIG").get("STATUS"));
		// 10003 lines are the 3 header lines before the data plus one row per meter.
		assertEquals(10003, zipped("/fie/export/hbig/h-big.zip", "h-big.csv").size());
	}

	@Test
	void csvByDevice() throws Exception {
		FileSystemUtils.deleteRecursively(new File(DIR + "/fie/export/hd"));
		runTask("H-CD", "H", "2026-01-01/2026-01-01|1|MH1-M1|03000002/03470002|1", "/fie/export/hd/sub/h-dev.csv");
		assertEquals("2", task("H-CD").get("STATUS"));
		assertEquals("/fie/export/hd/sub/h-dev.zip", task("H-CD").get("FILENAME"));
		List<String> lines = zipped("/fie/export/hd/sub/h-dev.zip", "h-dev.csv");
		// The CSV header uses item descriptions, with - over the column that Excel leaves blank.
		assertEquals("DID,Date,Time,Int.Len,Active energy,-,Current", lines.get(0));
		assertEquals("MH1-M1,2026-01-01,00:30:00,30,200.5,,3.0", lines.get(2));
		assertEquals("MH1-M1,2026-01-01,01:00:00,30,24691.3578,24490.8578,", lines.get(3));
	}

	@Test
	void threePartsFailWith1206AndUnknownItemWith1203() throws Exception {
		// Three fields, missing the items, fail with -1206.
		runTask("H-3", "H", "2026-01-01/2026-01-01|0|MH1", "/fie/export/h3.csv");
		assertEquals("3", task("H-3").get("STATUS"));
		assertEquals("-1206", task("H-3").get("REMARKS"));
		runTask("H-UNKNOWN", "H", "2026-01-01/2026-01-01|0|MH1|99999999", "/fie/export/h-unknown.xlsx");
		assertEquals("3|-1203", task("H-UNKNOWN").get("STATUS") + "|" + task("H-UNKNOWN").get("REMARKS"));
		// Neither run leaves a PF_H_ table behind.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PF_H_%'", Integer.class));
	}
}
