/*
 * Spring-managed handler for command 0061 messages that only logs the received body and returns
 * the constant result "0".
 */
package com.syviren.fie.subscribe;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.rocketmq.IMessageProcessorCmd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SubscribeCmd0061 implements IMessageProcessorCmd {

	private static final Logger logger = LoggerFactory.getLogger(SubscribeCmd0061.class);
	
	@Override
	public String process(JSONObject msgBody) {
		logger.info("fie received 0061 success:"+msgBody.toString());
		// The result is "0" whatever the body holds; a null body would already fail at toString
		// above.
		String result = "0";
		
		logger.info("fie process 0061 success:"+msgBody.toString());
		return result;
	}
	
}
