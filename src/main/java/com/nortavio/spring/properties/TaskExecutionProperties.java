/*
 * Extends Spring Boot's task execution settings with rejectedHandler, given as a class name.
 */
package com.nortavio.spring.properties;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("spring.task.execution")
public class TaskExecutionProperties extends org.springframework.boot.autoconfigure.task.TaskExecutionProperties {

    /**
     * Defaults to AbortPolicy; the test shows the name is loaded as a class, because an unknown
     * name fails startup.
     */
    private String rejectedHandler = ThreadPoolExecutor.AbortPolicy.class.getName();

    public String getRejectedHandler() {
        return rejectedHandler;
    }

    public void setRejectedHandler(String rejectedHandler) {
        this.rejectedHandler = rejectedHandler;
    }
}
