/*
 * Auto-configuration entry that imports the HTTP client, mail, task execution and FTP
 * configurations and scans the com.nortavio packages. It is ordered before Spring Boot's
 * TaskExecutionAutoConfiguration, so the executor beans set up here exist when Boot's conditional
 * ones are evaluated. It also publishes the message source and JSON mapper beans.
 */
package com.nortavio.spring.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nortavio.core.base.util.JsonUtil;
import com.nortavio.spring.support.MultipleMessageSource;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

@Import({HttpClientConfig.class, MailConfig.class, TaskExecutionConfig.class, FtpConfig.class})
@AutoConfigureBefore(TaskExecutionAutoConfiguration.class)
@ComponentScan(basePackages = "com.nortavio")
public class NortavioSpringAutoConfig {

    @Bean
    public ReloadableResourceBundleMessageSource messageSource(
            MultipleMessageSource multipleMessageSource) {
        // The MultipleMessageSource bean is handed out as the context's "messageSource" bean,
        // which requires it to be a ReloadableResourceBundleMessageSource.
        return multipleMessageSource;
    }

    @Bean
    public ObjectMapper objectMapper() {
        // Callers that inject ObjectMapper get the mapper instance JsonUtil returns.
        return JsonUtil.mapper();
    }
}
