/*
 * Holds connection settings for one FTP server, bound from nortavio.ftp.default and seeded into
 * MultipleFtpProperties as its "default" entry.
 */
package com.nortavio.spring.properties;

import org.apache.commons.net.ftp.FTP;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("nortavio.ftp.default")
public class FtpProperties {

    private String host;
    /**
     * Uses the standard FTP control port, 21, unless a port is configured.
     */
    private int port = FTP.DEFAULT_PORT;
    private String username;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
