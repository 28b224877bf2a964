package com.syviren.fie;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/** Runs the whole program (H2, Redis, S3Proxy) and asks for tasks as its callers do. */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class FieTestBase {

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected JdbcTemplate jdbc;

	/** The text of the sheet's cells in the row, joined by "|"; a missing cell is "". */
	protected static String cells(Sheet sheet, int row, int... cols) {
		Row r = sheet.getRow(row);
		List<String> out = new ArrayList<>();
		for (int col : cols) {
			out.add(r == null || r.getCell(col) == null ? "" : r.getCell(col).toString());
		}
		return String.join("|", out);
	}

	protected String requestTask(String body) throws Exception {
		return mvc.perform(post("/api/fie/request_task").contentType(MediaType.APPLICATION_JSON).content(body))
				.andReturn().getResponse().getContentAsString();
	}

	protected String runTask(String id, String type, String conditions, String filename) throws Exception {
		jdbc.update("DELETE FROM amr_import WHERE ID=?", id);
		jdbc.update("INSERT INTO amr_import (ID, TYPE, REF_CONDITIONS, FILENAME, STATUS) VALUES (?,?,?,?,'0')",
				id, type, conditions, filename);
		return requestTask("{\"content\":{\"code\":\"" + id + "\"}}");
	}

	protected Map<String, Object> task(String id) {
		return jdbc.queryForMap("SELECT * FROM amr_import WHERE ID=?", id);
	}

	/**
	 * Load profile data: meters model-M1 (of customer Dave) and model-M2 whose items 03000002 (a
	 * difference item) and 03470002 are captured every period minutes, read on 2026-01-01.
	 */
	protected void profileData(String model, int period) {
		String d1 = model + "-D1", m1 = model + "-M1", d2 = model + "-D2", m2 = model + "-M2";
		jdbc.update("MERGE INTO am_customer KEY (ID) VALUES ('PC1','PCODE1','Dave')");
		jdbc.update("MERGE INTO am_device (ID, DEVICE_NUM, REF_CODE, CST_ID, METER_MODEL, STATUS) KEY (ID) VALUES "
				+ "(?, ?, 'R1', 'PC1', ?, '0'), (?, ?, 'R2', NULL, ?, '0')", d1, m1, model, d2, m2, model);
		jdbc.update("MERGE INTO amr_fields (ID, DESCRIPTION, PTCT_CALC_FLAG) KEY (ID) VALUES "
				+ "('03000002','Active energy','1'), ('03470002','Current','0')");
		jdbc.update("MERGE INTO amr_capture_period KEY (METER_MODEL, ITEM) VALUES (?,'03000002',?,'0'), (?,'03470002',?,'0')",
				model, period, model, period);
		jdbc.update("DELETE FROM amr_read_kwh WHERE METER_MODEL = ?", model);
		jdbc.update("DELETE FROM amr_read_i WHERE METER_MODEL = ?", model);
		String kwh = "INSERT INTO amr_read_kwh (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, KWH, KWH_PTCT) "
				+ "VALUES (TO_DATE(?, 'yyyy-mm-dd hh24:mi:ss'), ?, ?, ?, ?, ?)";
		jdbc.update(kwh, "2026-01-01 00:30:00", d1, m1, model, 100.25, 200.5);
		jdbc.update(kwh, "2026-01-01 01:00:00", d1, m1, model, 12345.6789, 24691.3578);
		jdbc.update(kwh, "2026-01-01 00:30:00", d2, m2, model, 7, 14);
		jdbc.update("INSERT INTO amr_read_i (DATA_TIME, DEVICE_CODE, DEVICE_NUM, METER_MODEL, I, I_PTCT) "
				+ "VALUES (TO_DATE('2026-01-01 00:30:00', 'yyyy-mm-dd hh24:mi:ss'), ?, ?, ?, 1.5, 3)", d1, m1, model);
	}
}
