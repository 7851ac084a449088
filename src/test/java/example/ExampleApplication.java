/*
 * Starts the application and exercises each feature in turn, printing one labelled line per part
 * for ExampleApplicationTest to match. The parts are a localized message, an environment value, a
 * logged service call, two async executors, an HTTP GET, an FTP round trip, a mail and JSON
 * output.
 */
package example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nortavio.spring.io.FtpTemplate;
import com.nortavio.spring.support.AbstractService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            Environment env = context.getEnvironment();
            String name = env.getProperty("example.name");
            String text = env.getProperty("example.text");
            String to = env.getProperty("example.to");
            // The example.locale setting picks which message variant supplies example.hello, with
            // the name as its only argument.
            System.out.println("message: " + context.getMessage("example.hello", new Object[]{name},
                    Locale.forLanguageTag(env.getProperty("example.locale"))));
            System.out.println("env: " + env.getProperty("example.env"));
            GreetingService service = context.getBean(GreetingService.class);
            System.out.println("service: " + service.greet(name));
            // The get() calls block until each executor has run; the thread names show the pool,
            // such as default-task-1 and io-task-1.
            System.out.println("threads: " + service.thread().get() + " " + service.ioThread().get());
            HttpGet get = new HttpGet(env.getProperty("example.url"));
            try (CloseableHttpResponse response = context.getBean(CloseableHttpClient.class).execute(get)) {
                System.out.println("http: " + response.getStatusLine().getStatusCode() + " " + EntityUtils.toString(response.getEntity()));
            }
            FtpTemplate ftp = context.getBean(FtpTemplate.class);
            ByteArrayOutputStream download = new ByteArrayOutputStream();
            // Uploads and then downloads the same file through the default FTP alias; getBytes and
            // the stream's toString both use the platform charset.
            ftp.upload("example.txt", new ByteArrayInputStream(text.getBytes()));
            ftp.download("example.txt", download);
            System.out.println("ftp: " + download);
            SimpleMailMessage mail = new SimpleMailMessage();
            mail.setTo(to);
            mail.setSubject("example");
            mail.setText(text);
            // Several JavaMailSenderImpl beans exist, one per alias plus mailSender, so @Primary
            // on MailConfig.mailSender decides which one is returned.
            context.getBean(JavaMailSender.class).send(mail);
            System.out.println("mail: sent to " + to);
            System.out.println("json: " + context.getBean(ObjectMapper.class).writeValueAsString(Collections.singletonMap("text", text)));
        }
    }

    @Service
    public static class GreetingService extends AbstractService {

        /**
         * Throws on a null or empty name, which gives the test a failing call to see logged.
         */
        public String greet(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("no name to greet");
            }
            return "Hello, " + name;
        }

        /**
         * Runs on the default task executor only when called through the Spring proxy; a call from
         * inside this class would run on the caller's thread.
         */
        @Async
        public CompletableFuture<String> thread() {
            // This future is already complete; the proxy returns its own future, which completes
            // once the executor thread has run this method.
            return CompletableFuture.completedFuture(Thread.currentThread().getName());
        }

        /**
         * Selects the executor bean named ioExecutor.
         */
        @Async("ioExecutor")
        public CompletableFuture<String> ioThread() {
            return CompletableFuture.completedFuture(Thread.currentThread().getName());
        }
    }
}
