/*
 * For every alias in MultipleTaskExecutionProperties, builds a TaskExecutorBuilder and an
 * initialized ThreadPoolTaskExecutor once this configuration bean is initialized. Both are
 * registered in the bean factory as "<alias>TaskExecutorBuilder" and "<alias>Executor" and cached
 * in insertion-ordered maps. The primary builder and the lazy primary executor are read from those
 * maps under the "default" alias. The executor is also exposed as "taskExecutor", the name
 * Spring's async support looks up by default, and async is enabled here.
 */
package com.nortavio.spring.config;

import com.nortavio.spring.properties.MultipleTaskExecutionProperties;
import com.nortavio.spring.properties.TaskExecutionProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.task.TaskExecutorBuilder;
import org.springframework.boot.task.TaskExecutorCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * @see MultipleTaskExecutionProperties
 * @see org.springframework.boot.task.TaskExecutorBuilder
 * @see org.springframework.boot.task.TaskExecutorCustomizer
 * @see org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor
 * @see org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration
 *
 * 根据配置文件动态生成
 */
@EnableAsync
@EnableConfigurationProperties({TaskExecutionProperties.class, MultipleTaskExecutionProperties.class})
public class TaskExecutionConfig implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(TaskExecutionConfig.class);

    private final MultipleTaskExecutionProperties properties;
    private final DefaultListableBeanFactory factory;
    // Both maps are keyed by alias, and LinkedHashMap keeps the order in which the configuration
    // iterates the aliases.
    private final Map<String, TaskExecutorBuilder> builder = new LinkedHashMap<>();
    private final Map<String, ThreadPoolTaskExecutor> executor = new LinkedHashMap<>();

    // Set after the loop completes, so a second afterPropertiesSet call registers nothing again.
    private boolean initialized = false;

    /**
     * Create a new {@link TaskExecutionConfig} instance.
     *
     * @param properties the task execution properties to use
     * @param factory    the bean factory the builders and executors are registered in
     */
    public TaskExecutionConfig(MultipleTaskExecutionProperties properties, DefaultListableBeanFactory factory) {
        this.properties = properties;
        this.factory = factory;
    }

    @Bean
    @Primary
    public TaskExecutorBuilder taskExecutorBuilder() {
        // Yields null when no "default" alias is configured.
        return this.builder.get("default");
    }

    // Lazy defers this lookup until the executor is first needed, and it yields null without a
    // "default" alias.
    @Lazy
    @Bean(name = {"applicationTaskExecutor", "taskExecutor"})
    @Primary
    public ThreadPoolTaskExecutor applicationTaskExecutor() {
        return this.executor.get("default");
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (initialized) return;

        properties.forEach((key, properties) -> {
            // Mutates the bound properties object: alias "io" with prefix "task-" becomes
            // "io-task-", so threads get names like "io-task-1". Running the loop twice would
            // prefix twice, which the initialized flag prevents.
            properties.setThreadNamePrefix(key + "-" + properties.getThreadNamePrefix());
            // Providers resolve beans only when used, so customizers and decorators defined
            // anywhere in the context are picked up at build time.
            ObjectProvider<TaskExecutorCustomizer> taskExecutorCustomizers = factory
                    .getBeanProvider(TaskExecutorCustomizer.class);
            ObjectProvider<TaskDecorator> taskDecorator = factory
                    .getBeanProvider(TaskDecorator.class);
            TaskExecutorBuilder builder = taskExecutorBuilder(properties, taskExecutorCustomizers, taskDecorator);
            // 注册builder
            factory.registerSingleton(key + "TaskExecutorBuilder", builder);
            this.builder.put(key, builder);
            log.debug("init TaskExecutorBuilder {} success", key);

            // build() does not initialize the pool, so the rejection handler is set here before
            // initialize() creates the underlying ThreadPoolExecutor that uses it.
            ThreadPoolTaskExecutor executor = builder.build();
            try {
                // The handler class is loaded by name and needs a public no-arg constructor. A
                // missing class, a failing constructor or a class that is not a
                // RejectedExecutionHandler stops startup as a RuntimeException.
                executor.setRejectedExecutionHandler((RejectedExecutionHandler) Class.forName(properties.getRejectedHandler()).newInstance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // 需要手动初始化，生命周期不一样
            executor.initialize();

            // 注册executor
            factory.registerSingleton(key + "Executor", executor);
            // registerSingleton alone does not arrange shutdown, so registering it as disposable
            // makes the factory destroy the executor on close, honouring the awaitTermination
            // settings.
            factory.registerDisposableBean(key + "Executor", executor);
            this.executor.put(key, executor);
            log.debug("init ThreadPoolTaskExecutor {} success", key);
        });
        initialized = true;
    }

    // Copies the pool and shutdown settings into a builder. Each TaskExecutorBuilder call returns
    // a new builder instead of changing the old one, which is why every step reassigns the
    // variable.
    private TaskExecutorBuilder taskExecutorBuilder(TaskExecutionProperties properties,
                                                    ObjectProvider<TaskExecutorCustomizer> taskExecutorCustomizers,
                                                    ObjectProvider<TaskDecorator> taskDecorator) {
        org.springframework.boot.autoconfigure.task.TaskExecutionProperties.Pool pool = properties.getPool();
        TaskExecutorBuilder builder = new TaskExecutorBuilder();
        builder = builder.queueCapacity(pool.getQueueCapacity());
        builder = builder.corePoolSize(pool.getCoreSize());
        builder = builder.maxPoolSize(pool.getMaxSize());
        builder = builder.allowCoreThreadTimeOut(pool.isAllowCoreThreadTimeout());
        builder = builder.keepAlive(pool.getKeepAlive());
        org.springframework.boot.autoconfigure.task.TaskExecutionProperties.Shutdown shutdown = properties.getShutdown();
        builder = builder.awaitTermination(shutdown.isAwaitTermination());
        builder = builder.awaitTerminationPeriod(shutdown.getAwaitTerminationPeriod());
        builder = builder.threadNamePrefix(properties.getThreadNamePrefix());
        // The ordered stream is wrapped as an Iterable, so customizers are applied in their @Order
        // or Ordered sequence.
        builder = builder.customizers(taskExecutorCustomizers.orderedStream()::iterator);
        // getIfUnique gives null when there are zero or several TaskDecorator beans, leaving the
        // executor undecorated in those cases.
        builder = builder.taskDecorator(taskDecorator.getIfUnique());
        return builder;
    }

}
