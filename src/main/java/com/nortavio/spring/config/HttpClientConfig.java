/*
 * Assembles a pooled Apache HttpClient from HttpPoolProperties as a chain of beans. The pooling
 * connection manager and a RequestConfig built from the timeout settings feed an
 * HttpClientBuilder, which also gets a retry handler. The final CloseableHttpClient is built from
 * that builder. Because each stage is its own bean, other code can inject an intermediate piece
 * such as the builder or the RequestConfig.
 */
package com.nortavio.spring.config;

import com.nortavio.spring.properties.HttpPoolProperties;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * @see RequestConfig
 * @see HttpClientBuilder
 * @see PoolingHttpClientConnectionManager
 * @see DefaultHttpRequestRetryHandler
 */
@EnableConfigurationProperties(HttpPoolProperties.class)
public class HttpClientConfig {

    private final HttpPoolProperties poolProperties;

    public HttpClientConfig(HttpPoolProperties poolProperties) {
        this.poolProperties = poolProperties;
    }

    /**
     * destroyMethod closes the manager on context shutdown, releasing its pooled connections.
     */
    @Bean(destroyMethod = "close")
    public PoolingHttpClientConnectionManager httpClientConnectionManager() {
        PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager();
        // MaxTotal caps open connections across all routes, and DefaultMaxPerRoute caps each
        // single route within that total.
        httpClientConnectionManager.setMaxTotal(poolProperties.getMaxTotal());
        httpClientConnectionManager.setDefaultMaxPerRoute(poolProperties.getDefaultMaxPerRoute());
        return httpClientConnectionManager;
    }

    @Bean
    public RequestConfig.Builder requestConfigBuilder() {
        // Exposed as a builder bean that the RequestConfig bean below builds from. Connect timeout
        // limits establishing a connection, connection request timeout limits waiting for a pooled
        // connection, and socket timeout limits waiting for data, all in milliseconds.
        return RequestConfig.custom()
                .setConnectTimeout(poolProperties.getConnectTimeout())
                .setConnectionRequestTimeout(poolProperties.getConnectionRequestTimeout())
                .setSocketTimeout(poolProperties.getSocketTimeout());
    }

    @Bean
    public RequestConfig requestConfig(RequestConfig.Builder requestConfigBuilder) {
        return requestConfigBuilder.build();
    }

    @Bean
    public HttpClientBuilder httpClientBuilder(
            PoolingHttpClientConnectionManager httpClientConnectionManager,
            RequestConfig requestConfig) {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        httpClientBuilder.setConnectionManager(httpClientConnectionManager);
        httpClientBuilder.setDefaultRequestConfig(requestConfig);
        // Retries a failed request up to getRetryCount times, and the boolean decides whether
        // requests that were already fully sent may also be retried.
        httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(poolProperties.getRetryCount(), poolProperties.isRetryEnabled()));
        return httpClientBuilder;
    }

    @Bean
    public CloseableHttpClient httpClient(HttpClientBuilder httpClientBuilder) {
        // The client uses the pooled connection manager bean, so all its requests draw from the
        // same pool.
        return httpClientBuilder.build();
    }
}
