/*
 * Exercises the K load profile export on data from profileData("MX1", 15). Each test runs a K task
 * whose conditions hold a time range, a model, two further filters and slash-separated item codes.
 * It then checks the task row, the workbook with one sheet per item, the Redis cache of item
 * definitions, and that no PF_K_ table outlives the run. Failures are told apart by REMARKS: -1201
 * for no conditions, -1203 for an unknown item, -1205 when no device matches and -2100 when an
 * item cannot be read.
 */
package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** The K load profile: two meters of model MX1, two items captured every 15 minutes. */
class LoadProfileTest extends FieTestBase {

	@Autowired
	StringRedisTemplate redis;

	@Test
	void exportsASheetPerItem() throws Exception {
		profileData("MX1", 15);
		// Removing the cached item definitions makes the run load them itself, which the cache
		// check after the export relies on.
		redis.delete(List.of("CMDFIELD:03000002", "CMDFIELD:03470002"));
		runTask("K-1", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03000002/03470002", "/fie/export/k/k1.xlsx");

		assertEquals("2", task("K-1").get("STATUS"));
		assertEquals("4|4", task("K-1").get("TOTAL_COUNT") + "|" + task("K-1").get("SUCCESS_COUNT")); // 2 meters x 2 items
		try (Workbook book = WorkbookFactory.create(new File(System.getProperty("user.dir") + "/fie/export/k/k1.xlsx"))) {
			Sheet kwh = book.getSheetAt(0);
			assertEquals("03000002", kwh.getSheetName());
			assertEquals("Load Profile - Active energy", cells(kwh, 0, 0));
			// The sheet has a column per 15-minute slot from column 4, so 23:45, the 95th slot
			// after 00:00, lands in column 4 + 95 = 99.
			assertEquals("SN|Meter No.|Full Name|Account No.|2026-01-01 00:00:00|2026-01-01 00:15:00|2026-01-01 23:45:00",
					cells(kwh, 1, 0, 1, 2, 3, 4, 5, 99));
			// Slots with no reading, here 00:15 and 00:45, are left blank; MX1-M1 has values at
			// 00:30 and 01:00.
			assertEquals("1|MX1-M1|Dave|R1||200.5||24691.3578", cells(kwh, 2, 0, 1, 2, 3, 5, 6, 7, 8));
			assertEquals("2|MX1-M2||R2|14.0", cells(kwh, 3, 0, 1, 2, 3, 6));
			Sheet current = book.getSheetAt(1);
			assertEquals("03470002", current.getSheetName());
			assertEquals("Load Profile - Current", cells(current, 0, 0));
			assertEquals("MX1-M1|3.0", cells(current, 2, 1, 6));
		}
		// The run leaves no table whose name starts with PF_K_.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PF_K_%'", Integer.class));
		JSONObject cached = JSON.parseObject(redis.opsForValue().get("CMDFIELD:03000002"));
		// Reading the cache back shows the description and ptctflag the run stored for item
		// 03000002.
		assertEquals("Active energy|1", cached.getString("description") + "|" + cached.getString("ptctflag"));

		// an address with a quote is a value of the filter; no end time reads up to now
		jdbc.update("UPDATE am_device SET DEVICE_ADDRESS='1 O''Hara St' WHERE ID='MX1-D1'");
		// Only device MX1-D1 has the address, so TOTAL_COUNT is 1 meter × 2 items = 2.
		runTask("K-OPEN", "K", "2026-01-01 00:00:00/|MX1||O'Hara|03000002/03470002", "/fie/export/k/k-open.xlsx");
		assertEquals("2|2", task("K-OPEN").get("STATUS") + "|" + task("K-OPEN").get("TOTAL_COUNT"));
	}

	@Test
	void noFileNameWritesUnderTheExportFolder() throws Exception {
		profileData("MX1", 15);
		File export = new File(System.getProperty("user.dir") + "/fie/export");
		export.mkdirs();
		// Old LoadProfile files are removed so the count below sees only this run's file, written
		// under the export folder when no file name is given.
		for (File old : export.listFiles((dir, name) -> name.startsWith("LoadProfile"))) {
			old.delete();
		}
		runTask("K-NONAME", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03000002", null);
		assertEquals("2", task("K-NONAME").get("STATUS"));
		assertEquals(1, export.listFiles((dir, name) -> name.startsWith("LoadProfile") && name.endsWith(".xlsx")).length);
	}

	@Test
	void unknownItemFailsWith1203AndUnreadableItemWith2100() throws Exception {
		profileData("MX1", 15);
		runTask("K-UNKNOWN", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||99999999", "/fie/export/k/k-unknown.xlsx");
		assertEquals("3|-1203", task("K-UNKNOWN").get("STATUS") + "|" + task("K-UNKNOWN").get("REMARKS"));
		// K reads the PTCT column of each item: a _P item names a column that no table has
		runTask("K-BADCOL", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03474002_P", "/fie/export/k/k-badcol.xlsx");
		assertEquals("3|-2100", task("K-BADCOL").get("STATUS") + "|" + task("K-BADCOL").get("REMARKS"));
		// A failed run also leaves no PF_K_ table.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PF_K_%'", Integer.class));
	}

	@Test
	void emptyConditionsFailWith1201AndNoDeviceWith1205() throws Exception {
		// Null conditions make the task fail with -1201.
		runTask("K-EMPTY", "K", null, "/fie/export/k-e.xlsx");
		assertEquals("3", task("K-EMPTY").get("STATUS"));
		assertEquals("-1201", task("K-EMPTY").get("REMARKS"));

		profileData("MX1", 15);
		File file = new File(System.getProperty("user.dir") + "/fie/export/k/k-none.xlsx");
		// Deleting the file first lets exists() prove the failed run wrote nothing.
		file.delete();
		runTask("K-NONE", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|NOPARENT||03000002", "/fie/export/k/k-none.xlsx");
		assertEquals("3|-1205|false", task("K-NONE").get("STATUS") + "|" + task("K-NONE").get("REMARKS") + "|" + file.exists());
	}
}
