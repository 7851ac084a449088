/*
 * Maps each alias under nortavio.mail to MailProperties, seeding "default" with Spring Boot's
 * spring.mail settings; MailConfig builds one sender per entry.
 */
package com.nortavio.spring.properties;

import java.util.LinkedHashMap;

import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("nortavio.mail")
public class MultipleMailProperties extends LinkedHashMap<String, MailProperties> {

    public MultipleMailProperties(MailProperties properties) {
        put("default", properties);
    }
}
