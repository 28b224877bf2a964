/*
 * Spring-managed handler for command 0177 messages that logs the body, passes it to the injected
 * CheckTask and returns that task's result string unchanged.
 */
package com.syviren.fie.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.fie.service.impl.CheckTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubscribeCmd0177 implements IMessageProcessorCmd {

	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0177.class);
	
	/**
	 * Set by Spring and used without a null check.
	 */
	@Autowired
	CheckTask checkTask;
	
	
	@Override
	public String process(JSONObject msgBody) {
		
		logger.info("fie received 0177 success:"+msgBody.toString());
		
		//业务处理
		String result = checkTask.process(msgBody);
		
		// Reached only if checkTask returns normally, so an exception skips this log.
		logger.info("fie process 0177 success:"+msgBody.toString());
		return result;
	}
	
}
