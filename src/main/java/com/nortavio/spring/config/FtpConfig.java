/*
 * Builds one FtpTemplate per alias in MultipleFtpProperties when this configuration bean is
 * initialized. Each template is registered in the bean factory as "<alias>FtpTemplate" and kept in
 * a local map keyed by alias. The primary FtpTemplate bean is read from that map under the
 * "default" alias, so it only finds a template once afterPropertiesSet has filled the map.
 */
package com.nortavio.spring.config;

import com.nortavio.spring.io.FtpTemplate;
import com.nortavio.spring.properties.FtpProperties;
import com.nortavio.spring.properties.MultipleFtpProperties;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * @see DefaultListableBeanFactory
 * @see FtpProperties
 * @see FtpTemplate
 *
 * 根据配置文件动态生成
 */
@EnableConfigurationProperties({FtpProperties.class, MultipleFtpProperties.class})
public class FtpConfig implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(FtpConfig.class);
    private final MultipleFtpProperties properties;
    private final DefaultListableBeanFactory factory;
    // Alias to template, filled only in afterPropertiesSet and read by ftpTemplate().
    private final Map<String, FtpTemplate> ftpTemplate = new HashMap<>();
    private boolean initialized = false;

    public FtpConfig(MultipleFtpProperties properties, DefaultListableBeanFactory factory) {
        this.properties = properties;
        this.factory = factory;
    }

    @Primary
    @Bean
    public FtpTemplate ftpTemplate() {
        // Yields null when no alias named "default" is configured.
        return ftpTemplate.get("default");
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The guard stops a repeated call from registering the same singleton names again, which
        // the bean factory rejects with an IllegalStateException.
        if (initialized) {
            return;
        }
        properties.entrySet().forEach(entry -> {
            FtpProperties properties = entry.getValue();
            String alias = entry.getKey();
            FtpTemplate ftpTemplate = new FtpTemplate(properties);
            // For example, alias "backup" becomes the bean name "backupFtpTemplate".
            factory.registerSingleton(alias + "FtpTemplate", ftpTemplate);
            this.ftpTemplate.put(alias, ftpTemplate);
            log.debug("init ftpTemplate {} success", alias);
        });
        initialized = true;
    }
}
