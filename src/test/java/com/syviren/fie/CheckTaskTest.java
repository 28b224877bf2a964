package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CheckTaskTest extends FieTestBase {

	@Test
	void unknownTaskAnswersFail() throws Exception {
		assertEquals("fail", requestTask("{\"content\":{\"code\":\"NO-SUCH-TASK\"}}"));
	}
}
