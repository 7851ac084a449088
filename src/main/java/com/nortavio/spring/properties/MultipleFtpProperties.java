/*
 * Maps each alias under nortavio.ftp to FtpProperties, seeded with "default"; the test adds
 * "wrong".
 */
package com.nortavio.spring.properties;

import java.util.LinkedHashMap;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("nortavio.ftp")
public class MultipleFtpProperties extends LinkedHashMap<String, FtpProperties> {

    public MultipleFtpProperties(FtpProperties properties) {
        put("default", properties);
    }
}
