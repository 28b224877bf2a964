/*
 * Boots the Spring application and turns on @Scheduled method processing for the beans it picks
 * up.
 */
package com.syviren;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class FieApplication {

	public static void main(String[] args) {
		SpringApplication.run(FieApplication.class, args);
	}

}
