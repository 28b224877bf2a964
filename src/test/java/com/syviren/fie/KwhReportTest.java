/*
 * Exercises the J kWh export end to end. The BeforeEach method rebuilds two customers, three
 * meters and two days of usage rows. Each test then runs a J task through runTask with a
 * pipe-separated condition string and an output path, and checks the task row's STATUS (2 when
 * done, 3 when failed), its REMARKS error code and the cells of the written workbook. A first
 * condition field of 1 lays the sheet out with a row per meter and a column per day; 0 gives a
 * block per customer and day.
 */
package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/** The J kWh report: two customers, three meters, two days. */
class KwhReportTest extends FieTestBase {

	@BeforeEach
	void data() {
		// Clearing usage keeps rows from other runs out of the report. The MERGE statements are
		// keyed by ID, so rerunning them does not duplicate customers or meters, and the doubled
		// quote stores O'Brien.
		jdbc.update("DELETE FROM amr_kwh_usage");
		jdbc.update("MERGE INTO am_customer KEY (ID) VALUES ('JC1','CODE1','Alice'), ('JC2','CODE2','O''Brien')");
		jdbc.update("MERGE INTO am_device (ID, DEVICE_NUM, DESCRIPTION, CST_ID) KEY (ID) VALUES "
				+ "('JD1','JM1','meter one','JC1'), ('JD2','JM2','meter two','JC1'), ('JD3','JM3','meter three','JC2')");
		// Each row is device, customer, kWh of day one, start reading and end reading. TOTAL_KWH
		// is the first figure times the day, so JM1 reads 10.5 then 21.0, JM2 2.25 then 4.5, and
		// JM3 7.0 then 14.0.
		Object[][] rows = { { "JD1", "JC1", 10.5, 100, 110.5 }, { "JD2", "JC1", 2.25, 50, 52.25 }, { "JD3", "JC2", 7, 20, 27 } };
		for (int day = 1; day <= 2; day++) {
			for (Object[] r : rows) {
				// Appending the day to the string yields 2026-01-01 and 2026-01-02. Parsing
				// toString turns the Integer 7 into a double like the other figures.
				jdbc.update("INSERT INTO amr_kwh_usage (NOW_TIME, TIME_TYPE, DEVICE_ID, CST_ID, TOTAL_KWH, TOTAL_KWH_START, TOTAL_KWH_END)"
						+ " VALUES (?, '0', ?, ?, ?, ?, ?)", "2026-01-0" + day, r[0], r[1], (Double.valueOf(r[2].toString())) * day, r[3], r[4]);
			}
		}
	}

	/**
	 * Reads the first sheet of a workbook whose path is taken relative to the working directory.
	 */
	private Sheet sheet(String filename) throws Exception {
		return WorkbookFactory.create(new File(System.getProperty("user.dir") + filename)).getSheetAt(0);
	}

	@Test
	void byDevice() throws Exception {
		// Removing the folder first means the file checked below is the one this run wrote.
		FileSystemUtils.deleteRecursively(new File(System.getProperty("user.dir") + "/fie/export/jdev"));
		runTask("J-DEV", "J", "1||0|2026-01-01/2026-01-03|||/", "/fie/export/jdev/j-dev.xlsx");
		assertEquals("2", task("J-DEV").get("STATUS"));
		Sheet sheet = sheet("/fie/export/jdev/j-dev.xlsx");
		assertEquals("MeterNo|Description|2026-01-01(kwh)|2026-01-02(kwh)", cells(sheet, 0, 0, 1, 2, 3));
		assertEquals("JM1|meter one|10.5|21.0", cells(sheet, 1, 0, 1, 2, 3));
		// Column 1 is skipped here, and rows follow meter order JM1, JM2, JM3.
		assertEquals("JM2|2.25|4.5", cells(sheet, 2, 0, 2, 3));
		assertEquals("JM3|7.0|14.0", cells(sheet, 3, 0, 2, 3));

		// no end time: from the start on
		runTask("J-OPEN", "J", "1||0|2026-01-02/|||/", "/fie/export/jdev/j-open.xlsx");
		assertEquals("2", task("J-OPEN").get("STATUS"));
		// With only a start, the days from 2026-01-02 on are reported; the data stops there, so
		// column 3 is empty.
		assertEquals("MeterNo|2026-01-02(kwh)|", cells(sheet("/fie/export/jdev/j-open.xlsx"), 0, 0, 2, 3));
	}

	@Test
	void byCustomer() throws Exception {
		runTask("J-CST", "J", "0||0|2026-01-01/2026-01-03|||/", "/fie/export/j-cst.xlsx");
		assertEquals("2", task("J-CST").get("STATUS"));
		Sheet sheet = sheet("/fie/export/j-cst.xlsx");
		assertEquals("|CST ID|CST Name|Billing Day|Used kWh|Device Num|Description|Used kWh|Last Day kWh|Current Day kWh",
				cells(sheet, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		// a block per customer and day: the customer's code and name, a row per meter, a Total row
		String[][] expected = {
				{ "2", "CODE1", "Alice", "JM1", "10.5" }, { "3", "", "", "JM2", "2.25" }, { "4", "", "", "Total", "12.75" },
				{ "5", "CODE1", "Alice", "JM1", "21.0" }, { "6", "", "", "JM2", "4.5" }, { "7", "", "", "Total", "25.5" },
				{ "8", "CODE2", "O'Brien", "JM3", "7.0" }, { "9", "", "", "Total", "7.0" },
				{ "10", "CODE2", "O'Brien", "JM3", "14.0" }, { "11", "", "", "Total", "14.0" } };
		// Element 0 of each expected entry is the sheet row number, prepended again so a failure
		// message shows which row differed.
		for (String[] e : expected) {
			int row = Integer.parseInt(e[0]);
			assertEquals(String.join("|", e), e[0] + "|" + cells(sheet, row, 1, 2, 5, 7));
		}
		// a block's billing day and used kWh in its first row, the top-left cell of its merged ranges
		assertEquals("20260101|12.75", cells(sheet, 2, 3, 4));
		assertEquals("20260102|14.0", cells(sheet, 10, 3, 4));
		// This is the Total row of Alice's first day: used 10.5 + 2.25 = 12.75, last day 100 + 50
		// = 150.0, current day 110.5 + 52.25 = 162.75. Column 3 is blank because the billing day
		// sits only in the block's first row.
		assertEquals("12.75|150.0|162.75|", cells(sheet, 4, 7, 8, 9, 3));

		// a customer name is a value of the filter, its quote too: O'Brien's two days alone
		runTask("J-NAME", "J", "0||0|2026-01-01/2026-01-03|O'Brien||/", "/fie/export/j-name.xlsx");
		// TOTAL_COUNT 2 is JM3's reading on each of the two days.
		assertEquals("2|2", task("J-NAME").get("STATUS") + "|" + task("J-NAME").get("TOTAL_COUNT"));
	}

	@Test
	void unwritableFileFailsWith2100() throws Exception {
		File folder = new File(System.getProperty("user.dir") + "/fie/export/j-folder.xlsx");
		// The output path is a non-empty folder, so the export cannot be written there as a file
		// and the task fails with -2100.
		folder.mkdirs();
		new File(folder, "kept").createNewFile();
		runTask("J-FOLDER", "J", "1||0|2026-01-01/2026-01-03|||/", "/fie/export/j-folder.xlsx");
		assertEquals("3|-2100", task("J-FOLDER").get("STATUS") + "|" + task("J-FOLDER").get("REMARKS"));
	}

	@Test
	void emptyOrShortConditionsFailWith1201() throws Exception {
		// Deleting first lets the inserts run again. Both tasks are placed directly with status 0,
		// one with NULL conditions and one with only four fields, and requestTask submits both
		// codes in one JSON content list.
		jdbc.update("DELETE FROM amr_import WHERE ID IN ('J-EMPTY','J-SHORT')");
		jdbc.update("INSERT INTO amr_import (ID, TYPE, REF_CONDITIONS, FILENAME, STATUS) VALUES "
				+ "('J-EMPTY','J',NULL,'/fie/export/j-e.xlsx','0'), ('J-SHORT','J','1||0|2026-01-01/2026-01-03','/fie/export/j-s.xlsx','0')");
		requestTask("{\"content\":[{\"code\":\"J-EMPTY\"},{\"code\":\"J-SHORT\"}]}");
		for (String id : new String[] { "J-EMPTY", "J-SHORT" }) {
			assertEquals("3", task(id).get("STATUS"));
			assertEquals("-1201", task(id).get("REMARKS"));
		}
	}
}
