package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.springframework.util.StreamUtils;

/** The I report: the billing readings of the month after the one asked for, a CSV line per meter. */
class BfnReportTest extends FieTestBase {

	@Test
	void exportsZippedCsv() throws Exception {
		jdbc.update("DELETE FROM amr_bfn_record");
		jdbc.update("MERGE INTO amr_fields (ID, DESCRIPTION) KEY (ID) VALUES ('03130102','Import T1'), ('03230102','Import T2'), ('03461302','Max C')");
		String insert = "INSERT INTO amr_bfn_record VALUES (?, ?, ?, TO_DATE(?, 'yyyy-mm-dd'))";
		jdbc.update(insert, "BM1", "03130102", "100.5", "2026-06-01");
		jdbc.update(insert, "BM1", "03230102", "20", "2026-06-01");
		jdbc.update(insert, "BM1", "03461302", "7", "2026-06-30");
		jdbc.update(insert, "BM2", "03130102", "200", "2026-06-15");
		jdbc.update(insert, "BM2", "03230102", "99", "2026-05-31"); // not in the month read
		runTask("I-1", "I", "2026-05", "/fie/export/bfn/i1.csv");

		assertEquals("2", task("I-1").get("STATUS"));
		assertEquals("2|2", task("I-1").get("TOTAL_COUNT") + "|" + task("I-1").get("SUCCESS_COUNT"));
		assertEquals("/fie/export/bfn/i1.zip", task("I-1").get("FILENAME"));
		try (ZipFile zip = new ZipFile(new File(System.getProperty("user.dir") + "/fie/export/bfn/i1.zip"))) {
			List<? extends ZipEntry> entries = Collections.list(zip.entries());
			assertEquals(1, entries.size());
			String[] lines = StreamUtils.copyToString(zip.getInputStream(entries.get(0)), StandardCharsets.UTF_8).split("\r\n");
			assertEquals(3, lines.length);
			String[] header = lines[0].split(",", -1);
			assertEquals(65, header.length);
			assertEquals("Meter Num|Import T1|Import T2|Max C", String.join("|", header[0], header[1], header[2], header[64]));
			String[] meter1 = lines[1].split(",", -1);
			assertEquals("BM1|100.5|20|7", String.join("|", meter1[0], meter1[1], meter1[2], meter1[64]));
			String[] meter2 = lines[2].split(",", -1);
			assertEquals("BM2|200||", String.join("|", meter2[0], meter2[1], meter2[2], meter2[64]));
		}
	}

	@Test
	void emptyConditionsFailWith1201() throws Exception {
		runTask("I-EMPTY", "I", null, "/fie/export/i-e.csv");
		assertEquals("3", task("I-EMPTY").get("STATUS"));
		assertEquals("-1201", task("I-EMPTY").get("REMARKS"));
	}
}
