package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syviren.build.rocketmq.CommandConsumer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Command messages as the RocketMQ client hands them to the consumer (no broker needed). */
@ExtendWith(OutputCaptureExtension.class)
class CommandConsumerTest extends FieTestBase {

	@Autowired
	CommandConsumer consumer;

	private static MessageExt message(String tag, String body) {
		MessageExt msg = new MessageExt();
		msg.setTags(tag);
		msg.setBody(body.getBytes(StandardCharsets.UTF_8));
		return msg;
	}

	@Test
	void handsEachCommandToItsProcessor(CapturedOutput output) {
		jdbc.update("DELETE FROM amr_import WHERE ID = 'MQ-1'");
		jdbc.update("INSERT INTO amr_import (ID, TYPE, FILENAME, STATUS) VALUES ('MQ-1', 'J', '/fie/export/mq.xlsx', '0')");
		String body = "{\"content\":{\"code\":\"MQ-1\"}}";

		assertEquals(ConsumeConcurrentlyStatus.CONSUME_SUCCESS,
				consumer.consumeMessage(List.of(message("0061", body), message("9999", body)), null));
		assertEquals("0", task("MQ-1").get("STATUS"));
		assertTrue(output.getOut().contains("fie process 0061 success"));
		assertTrue(output.getOut().contains("no processor for command 9999"));

		consumer.consumeMessage(List.of(message("0177", body)), null);
		assertEquals("3|-1201", task("MQ-1").get("STATUS") + "|" + task("MQ-1").get("REMARKS"));
	}
}
