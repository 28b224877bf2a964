package com.syviren.build.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * String values in Redis.
 */
@Component("inheRedisTemplate")
public class InheRedisTemplate {

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	public String getValue(String key) {
		return stringRedisTemplate.opsForValue().get(key);
	}

	public void set(String key, String value, long timeout, TimeUnit unit) {
		stringRedisTemplate.opsForValue().set(key, value, timeout, unit);
	}
}
