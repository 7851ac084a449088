/*
 * Expands each candidate bundle name into every matching classpath resource, so message files with
 * the same name in several jars are all consulted.
 */
package com.nortavio.spring.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * Resolves messages from the {@code i18n/messages*.properties} of every jar.
 */
@Component
public class MultipleMessageSource extends ReloadableResourceBundleMessageSource {

    private static final String SUFFIX = ".properties";

    private final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

    public MultipleMessageSource() {
        // The classpath*: prefix makes the resolver search every classpath root, not just the
        // first match.
        setBasename("classpath*:i18n/messages");
        setDefaultEncoding(StandardCharsets.UTF_8.name());
    }

    @Override
    protected List<String> calculateAllFilenames(String basename, Locale locale) {
        List<String> filenames = new ArrayList<>();
        // The superclass yields locale variants such as classpath*:i18n/messages_zh before
        // classpath*:i18n/messages; each one is resolved with the suffix.
        for (String filename : super.calculateAllFilenames(basename, locale)) {
            try {
                for (Resource resource : resolver.getResources(filename + SUFFIX)) {
                    String url = resource.getURL().toString();
                    // Cuts the suffix off again because the superclass appends it when loading; a
                    // name that matches nothing adds no entry.
                    filenames.add(url.substring(0, url.length() - SUFFIX.length()));
                }
            } catch (IOException e) {
                // The override can't declare IOException, so it is rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        }
        return filenames;
    }
}
