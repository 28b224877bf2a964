package com.syviren.fie;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Map;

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
}
