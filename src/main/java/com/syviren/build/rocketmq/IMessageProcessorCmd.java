package com.syviren.build.rocketmq;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles the body of one command message; the answer is the command's result text.
 */
public interface IMessageProcessorCmd {

	String process(JSONObject msgBody);
}
