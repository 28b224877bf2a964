package com.syviren.build.rocketmq;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Subscribes to the command topic. A message's tag is its command and its body the JSON object
 * that the command's IMessageProcessorCmd bean (named subscribeCmd + the command, e.g.
 * subscribeCmd0177) processes.
 */
@Component
public class CommandConsumer implements MessageListenerConcurrently {

	private static final Logger logger = LoggerFactory.getLogger(CommandConsumer.class);

	@Value("${rocketmq.name-server}")
	private String nameServer;

	@Value("${rocketmq.consumer.group}")
	private String group;

	@Value("${rocketmq.consumer.topic}")
	private String topic;

	@Autowired
	private Map<String, IMessageProcessorCmd> processors;

	private DefaultMQPushConsumer consumer;

	/**
	 * Subscribes once the program has started, and again later while the name server does not
	 * answer (the client refuses to start then), so the program starts without one.
	 */
	@Scheduled(fixedDelay = 30000)
	public void start() throws MQClientException {
		if (consumer != null) {
			return;
		}
		DefaultMQPushConsumer pushConsumer = new DefaultMQPushConsumer(group);
		pushConsumer.setNamesrvAddr(nameServer);
		pushConsumer.subscribe(topic, "*");
		pushConsumer.registerMessageListener(this);
		try {
			pushConsumer.start();
			consumer = pushConsumer;
			logger.info("subscribed to " + topic + " at name server " + nameServer);
		} catch (IllegalStateException e) {
			pushConsumer.shutdown();
			logger.warn("name server " + nameServer + " does not answer, will try again: " + e.getMessage());
		}
	}

	@PreDestroy
	public void shutdown() {
		if (consumer != null) {
			consumer.shutdown();
		}
	}

	@Override
	public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
		for (MessageExt msg : msgs) {
			IMessageProcessorCmd processor = processors.get("subscribeCmd" + msg.getTags());
			if (processor == null) {
				logger.warn("no processor for command " + msg.getTags() + ", message " + msg.getMsgId() + " skipped");
				continue;
			}
			processor.process(JSON.parseObject(new String(msg.getBody(), StandardCharsets.UTF_8)));
		}
		return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
	}
}
