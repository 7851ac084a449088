/*
 * Holds the state of one watched call. The params and marks are set first, start() stamps the time
 * and logs the parameters, then success or error logs the outcome with the elapsed milliseconds,
 * so start must run first. Every logged text passes through cut.
 */
package com.nortavio.spring.lang;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a call's parameters, then its result or error and time, through its target's logger.
 */
public class LogWatch {

    private final Logger log;
    private final String method;
    private int maxWatchLength;
    private String params;
    private String startMark;
    private String endMark;
    private long startTime;

    public LogWatch(JoinPoint joinPoint) {
        this.log = LoggerFactory.getLogger(joinPoint.getTarget().getClass());
        // Gives a short form such as GreetingService.greet(..), as seen in the test output.
        this.method = joinPoint.getSignature().toShortString();
    }

    public void setMaxWatchLength(int maxWatchLength) {
        this.maxWatchLength = maxWatchLength;
    }

    public void params(Object[] params) {
        // Uses deepToString so that nested arrays print their contents.
        this.params = Arrays.deepToString(params);
    }

    public void setStartMark(String startMark) {
        this.startMark = startMark;
    }

    public void setEndMark(String endMark) {
        this.endMark = endMark;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        log.info("{} {} params: {}", startMark, method, cut(params));
    }

    public void success(Object result) {
        log.info("{} {} result: {} ({} ms)", endMark, method, cut(String.valueOf(result)),
                System.currentTimeMillis() - startTime);
    }

    public void error(String message) {
        log.error("{} {} error: {} ({} ms)", endMark, method, cut(message), System.currentTimeMillis() - startTime);
    }

    private String cut(String text) {
        // With maxWatchLength 20, "[a name longer than twenty characters]" becomes "[a name longer
        // than ..."; with the unset value 0, any non-empty text becomes "...".
        return text == null || text.length() <= maxWatchLength ? text : text.substring(0, maxWatchLength) + "...";
    }
}
