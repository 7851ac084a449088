/*
 * Runs one FTP transfer per call. execute opens a fresh FTPClient with the shared FtpProperties,
 * logs in, switches to passive binary mode, runs the Transfer and disconnects in finally. upload
 * and download only choose storeFile or retrieveFile and return the client's report of a completed
 * transfer.
 */
package com.nortavio.spring.io;

import com.nortavio.spring.properties.FtpProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Transfers files, each on a new connection; true when the server says done.
 */
public class FtpTemplate {

    private final FtpProperties properties;

    public FtpTemplate(FtpProperties properties) {
        this.properties = properties;
    }

    public boolean upload(String path, InputStream input) throws IOException {
        return execute(client -> client.storeFile(path, input));
    }

    public boolean download(String path, OutputStream output) throws IOException {
        return execute(client -> client.retrieveFile(path, output));
    }

    private boolean execute(Transfer transfer) throws IOException {
        FTPClient client = new FTPClient();
        client.connect(properties.getHost(), properties.getPort());
        try {
            if (!client.login(properties.getUsername(), properties.getPassword())) {
                throw new IOException("FTP login refused for " + properties.getUsername() + ": " + client.getReplyString());
            }
            client.enterLocalPassiveMode();
            // Binary type keeps bytes such as CR and LF unchanged; the test round-trips {0, '\r',
            // '\n', 255}.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            return transfer.run(client);
        } finally {
            client.disconnect();
        }
    }

    /**
     * Lets the lambdas throw IOException, which java.util.function types can't.
     */
    private interface Transfer {
        boolean run(FTPClient client) throws IOException;
    }
}
