/*
 * Holds nortavio.log.max-watch-length, the length at which logged call text is cut; it defaults to
 * 1000 and the test sets 20.
 */
package com.nortavio.spring.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("nortavio.log")
public class LogProperties {

    private int maxWatchLength = 1000;

    public int getMaxWatchLength() {
        return maxWatchLength;
    }

    public void setMaxWatchLength(int maxWatchLength) {
        this.maxWatchLength = maxWatchLength;
    }
}
