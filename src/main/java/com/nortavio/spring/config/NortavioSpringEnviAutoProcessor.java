/*
 * Runs as an environment post-processor before the application context is built. It loads every
 * .properties file matched under any classpath env directory through SpringUtil and appends the
 * result as one property source.
 */
package com.nortavio.spring.config;

import com.nortavio.spring.util.SpringUtil;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * Appends the properties found under classpath env directories as a low-priority property source.
 */
public class NortavioSpringEnviAutoProcessor implements EnvironmentPostProcessor, Ordered {

    private static final Logger log = LoggerFactory.getLogger(NortavioSpringEnviAutoProcessor.class);

    private static final String NAME = "nortavio-auto-env-properties";
    private static final String PATTERN = "classpath*:/env/**/*.properties";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // The classpath*: prefix searches every classpath root, jars included, and ** matches
        // nested folders. SpringUtil decides how keys repeated across files are merged.
        Properties properties = SpringUtil.getProperties(PATTERN);
        if (log.isDebugEnabled()) {
            log.debug("{} : {}", NAME, properties);
        }
        // addLast gives this source the lowest precedence, so a key also set in application
        // properties, system properties or environment variables resolves to that other value.
        environment.getPropertySources().addLast(new PropertiesPropertySource(NAME, properties));
    }

    @Override
    public int getOrder() {
        // This orders the processor itself first among environment post-processors, which is
        // separate from the low precedence of the property source it adds.
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
