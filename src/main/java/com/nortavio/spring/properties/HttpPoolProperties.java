package com.nortavio.spring.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Holds settings for the pooled HTTP client, bound from nortavio.http.pool. The test sets
 * max-total to 50 and reads it back from the PoolingHttpClientConnectionManager bean, so maxTotal
 * reaches that manager.
 */
@ConfigurationProperties("nortavio.http.pool")
public class HttpPoolProperties {

    private int maxTotal = 20;
    private int defaultMaxPerRoute = 2;
    /**
     * The three timeouts default to -1; nothing here checks or converts them, so any value the
     * binder accepts is kept as given.
     */
    private int connectTimeout = -1;
    private int connectionRequestTimeout = -1;
    private int socketTimeout = -1;
    private int retryCount = 3;
    /**
     * Stays false unless configured, so setting only retry-count leaves this flag off.
     */
    private boolean retryEnabled;

    public int getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public int getDefaultMaxPerRoute() {
        return defaultMaxPerRoute;
    }

    public void setDefaultMaxPerRoute(int defaultMaxPerRoute) {
        this.defaultMaxPerRoute = defaultMaxPerRoute;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    public void setConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }
}
