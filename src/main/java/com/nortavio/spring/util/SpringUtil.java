/*
 * Merges every resource that matches a resolver pattern into one Properties, in the order the
 * resolver returns them. A key found in several files keeps the last value loaded, and no match
 * gives an empty result.
 */
package com.nortavio.spring.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public final class SpringUtil {

    public static Properties getProperties(String pattern) {
        Properties properties = new Properties();
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources(pattern)) {
                PropertiesLoaderUtils.fillProperties(properties, resource);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
