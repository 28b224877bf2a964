package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.apache.poi.ss.usermodel.Row;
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

	static void loadProfileData(org.springframework.jdbc.core.JdbcTemplate jdbc) {
		jdbc.update("MERGE INTO am_customer KEY (ID) VALUES ('KC1','KCODE1','Carol')");
		jdbc.update("MERGE INTO am_device (ID, DEVICE_NUM, REF_CODE, CST_ID, METER_MODEL, STATUS) KEY (ID) VALUES "
				+ "('KD1','KM1','R1','KC1','MX1','0'), ('KD2','KM2','R2',NULL,'MX1','0')");
		jdbc.update("MERGE INTO amr_fields (ID, DESCRIPTION, PTCT_CALC_FLAG) KEY (ID) VALUES "
				+ "('03000002','Active energy','1'), ('03470002','Current','0')");
		jdbc.update("MERGE INTO amr_capture_period KEY (METER_MODEL, ITEM) VALUES ('MX1','03000002',15,'0'), ('MX1','03470002',15,'0')");
		jdbc.update("DELETE FROM amr_read_kwh");
		jdbc.update("DELETE FROM amr_read_i");
		String kwh = "INSERT INTO amr_read_kwh (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, KWH, KWH_PTCT) "
				+ "VALUES (TO_DATE(?, 'yyyy-mm-dd hh24:mi:ss'), ?, ?, 'MX1', ?, ?)";
		jdbc.update(kwh, "2026-01-01 00:15:00", "KD1", "KM1", 12345.6789, 24691.3578);
		jdbc.update(kwh, "2026-01-01 00:30:00", "KD1", "KM1", 12346.0, 24692.0);
		jdbc.update(kwh, "2026-01-01 00:15:00", "KD2", "KM2", 5, 10);
		jdbc.update("INSERT INTO amr_read_i (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, I, I_PTCT) "
				+ "VALUES (TO_DATE('2026-01-01 00:15:00', 'yyyy-mm-dd hh24:mi:ss'), 'KD1', 'KM1', 'MX1', 1.5, 3)");
	}

	private String text(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		return r == null || r.getCell(col) == null ? "" : r.getCell(col).toString();
	}

	@Test
	void exportsASheetPerItem() throws Exception {
		loadProfileData(jdbc);
		redis.delete(java.util.Arrays.asList("CMDFIELD:03000002", "CMDFIELD:03470002"));
		runTask("K-1", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03000002/03470002", "/fie/export/k/k1.xlsx");

		assertEquals("2", task("K-1").get("STATUS"));
		try (Workbook book = WorkbookFactory.create(new File(System.getProperty("user.dir") + "/fie/export/k/k1.xlsx"))) {
			Sheet kwh = book.getSheetAt(0);
			assertEquals("03000002", kwh.getSheetName());
			assertEquals("Load Profile - Active energy", text(kwh, 0, 0));
			assertEquals("SN|Meter No.|Full Name|Account No.|2026-01-01 00:00:00|2026-01-01 00:15:00|2026-01-01 23:45:00",
					String.join("|", text(kwh, 1, 0), text(kwh, 1, 1), text(kwh, 1, 2), text(kwh, 1, 3), text(kwh, 1, 4),
							text(kwh, 1, 5), text(kwh, 1, 99)));
			assertEquals("1|KM1|Carol|R1||24691.3578|24692.0", String.join("|", text(kwh, 2, 0), text(kwh, 2, 1),
					text(kwh, 2, 2), text(kwh, 2, 3), text(kwh, 2, 4), text(kwh, 2, 5), text(kwh, 2, 6)));
			assertEquals("2|KM2||R2|10.0", String.join("|", text(kwh, 3, 0), text(kwh, 3, 1), text(kwh, 3, 2),
					text(kwh, 3, 3), text(kwh, 3, 5)));
			Sheet current = book.getSheetAt(1);
			assertEquals("03470002", current.getSheetName());
			assertEquals("Load Profile - Current", text(current, 0, 0));
			assertEquals("KM1|3.0", text(current, 2, 1) + "|" + text(current, 2, 5));
		}
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'PF_K_%'", Integer.class));
		assertEquals("Active energy", com.alibaba.fastjson.JSON.parseObject(redis.opsForValue().get("CMDFIELD:03000002")).getString("description"));
		assertEquals("1", com.alibaba.fastjson.JSON.parseObject(redis.opsForValue().get("CMDFIELD:03000002")).getString("ptctflag"));
	}

	@Test
	void emptyConditionsFailWith1201() throws Exception {
		runTask("K-EMPTY", "K", null, "/fie/export/k-e.xlsx");
		assertEquals("3", task("K-EMPTY").get("STATUS"));
		assertEquals("-1201", task("K-EMPTY").get("REMARKS"));
	}
}
