/*
 * Maps each alias under nortavio.task.execution to executor settings, seeding "default" with
 * spring.task.execution; the test uses "io".
 */
package com.nortavio.spring.properties;

import java.util.LinkedHashMap;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("nortavio.task.execution")
public class MultipleTaskExecutionProperties extends LinkedHashMap<String, TaskExecutionProperties> {

    public MultipleTaskExecutionProperties(TaskExecutionProperties properties) {
        put("default", properties);
    }
}
