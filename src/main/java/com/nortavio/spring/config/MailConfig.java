/*
 * Builds one JavaMailSenderImpl per alias in MultipleMailProperties when this bean is initialized.
 * Each sender is registered as a singleton named alias plus "MailSender" and kept in a map, so
 * mailSender() can expose the "default" one as the primary JavaMailSender. mailSender() only reads
 * the map that afterPropertiesSet fills, so it returns null if it is called before that.
 */
package com.nortavio.spring.config;

import com.nortavio.spring.properties.MultipleMailProperties;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * 根据配置文件动态生成
 */
@EnableConfigurationProperties({MailProperties.class, MultipleMailProperties.class})
public class MailConfig implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(MailConfig.class);
    private final MultipleMailProperties properties;
    private final DefaultListableBeanFactory factory;
    // Maps each alias to its sender; only afterPropertiesSet fills it.
    private final Map<String, JavaMailSenderImpl> mailSender = new HashMap<>();
    // Stops a second afterPropertiesSet from registering the same bean names again.
    private boolean initialized = false;

    public MailConfig(MultipleMailProperties properties, DefaultListableBeanFactory factory) {
        this.properties = properties;
        this.factory = factory;
    }

    @Primary
    @Bean
    public JavaMailSenderImpl mailSender() {
        return mailSender.get("default");
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (initialized) {
            return;
        }
        properties.forEach((alias, properties) -> {
            JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
            mailSender.setHost(properties.getHost());
            // MailProperties gives the port as an Integer, so null keeps the sender's own default
            // and is never unboxed into setPort.
            if (properties.getPort() != null) {
                mailSender.setPort(properties.getPort());
            }
            mailSender.setUsername(properties.getUsername());
            mailSender.setPassword(properties.getPassword());
            mailSender.setProtocol(properties.getProtocol());
            mailSender.setDefaultEncoding(properties.getDefaultEncoding().name());
            mailSender.getJavaMailProperties().putAll(properties.getProperties());
            // For alias backup the bean is named backupMailSender, the name the test looks up.
            factory.registerSingleton(alias + "MailSender", mailSender);
            // The this. is needed because the local sender shadows the field.
            this.mailSender.put(alias, mailSender);
            log.debug("init mailSender {} success", alias);
        });
        initialized = true;
    }
}
