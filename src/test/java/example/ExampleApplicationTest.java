/*
 * Boots ExampleApplication against embedded SMTP, FTP and HTTP servers on fixed local ports,
 * started once before the tests. It then checks each feature: main's printed output, cut log
 * lines, pool settings, per-alias FTP and mail, and env and message sources. The properties add a
 * "wrong" FTP alias with a bad password and a "backup" mail alias aimed at the embedded SMTP
 * server.
 */
package example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.nortavio.spring.io.FtpTemplate;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The args value overrides example.env from its file; max-watch-length 20 makes the cut visible.
 */
@SpringBootTest(classes = ExampleApplication.class, args = "--example.env=from the command line", properties = {
        "nortavio.log.max-watch-length=20", "nortavio.http.pool.max-total=50",
        "nortavio.ftp.wrong.host=127.0.0.1", "nortavio.ftp.wrong.port=2121",
        "nortavio.ftp.wrong.username=example", "nortavio.ftp.wrong.password=wrong",
        "nortavio.mail.backup.host=127.0.0.1", "nortavio.mail.backup.port=2525"})
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    // Static so it can start in @BeforeAll; port 2525 matches nortavio.mail.backup.port.
    private static final GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));

    @Resource
    private ConfigurableApplicationContext context;
    @Resource
    private ExampleApplication.GreetingService greetingService;
    @Resource
    private ThreadPoolTaskExecutor ioExecutor;
    @Resource
    private FtpTemplate ftpTemplate;
    // @Resource matches the field name first, so this field gets the bean named wrongFtpTemplate
    // and ioExecutor gets the bean of that name.
    @Resource
    private FtpTemplate wrongFtpTemplate;

    @BeforeAll
    static void startServers() throws Exception {
        smtp.start();
        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 2121 must match the port the FTP aliases use; the wrong alias names it above.
        listener.setPort(2121);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("example");
        user.setPassword("example");
        // Files land under target, relative to the working directory; WritePermission lets
        // storeFile succeed.
        user.setHomeDirectory("target");
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        ftp.getUserManager().save(user);
        ftp.createServer().start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        http.createContext("/", exchange -> {
            // The length 5 must equal the bytes written, "hello".
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        http.start();
    }

    @Test
    void exampleUsesEachPart(CapturedOutput output) throws Exception {
        // main starts a second context with no arguments, so example.env comes from
        // env/example.properties rather than the command line.
        ExampleApplication.main(new String[0]);
        assertThat(output.getOut()).contains("message: Hello, Nortavio!\n", "env: set only in env/example.properties\n",
                "service: Hello, Nortavio\n", "http: 200 hello\n", "ftp: Hello over FTP\n", "mail: sent to someone@localhost\n",
                "json: {\"text\":\"Hello over FTP\"}\n").containsPattern("threads: default-task-\\d+ io-task-\\d+\n");
    }

    @Test
    void serviceCallsAreLoggedAndCut(CapturedOutput output) {
        // With the limit of 20, params print as "[a name longer than ..." and the result as
        // "Hello, a name longer...".
        greetingService.greet("a name longer than twenty characters");
        // The empty name throws, so the error line is logged at ERROR with the exception's
        // message.
        assertThatThrownBy(() -> greetingService.greet("")).hasMessage("no name to greet");
        assertThat(output.getOut()).contains("→→→→→→ GreetingService.greet(..) params: [a name longer than ...",
                "←←←←←← GreetingService.greet(..) result: Hello, a name longer... (",
                " ERROR ", "←←←←←← GreetingService.greet(..) error: no name to greet (");
    }

    @Test
    void poolsTakeTheirSettings() {
        assertThat(context.getBean(PoolingHttpClientConnectionManager.class).getMaxTotal()).isEqualTo(50);
        assertThat(ioExecutor.getCorePoolSize()).isEqualTo(2);
        assertThat(ioExecutor.getThreadPoolExecutor().getRejectedExecutionHandler())
                .isInstanceOf(ThreadPoolExecutor.CallerRunsPolicy.class);
        // A separate application with an unknown handler class must fail to start, with
        // ClassNotFoundException as root cause.
        assertThatThrownBy(() -> new SpringApplicationBuilder(ExampleApplication.class)
                .run("--nortavio.task.execution.io.rejected-handler=no.such.Handler"))
                .hasRootCauseInstanceOf(ClassNotFoundException.class);
    }

    @Test
    void aliasesReachTheirServers() throws Exception {
        // An ASCII-mode transfer would rewrite CR and LF, so getting back equal bytes proves
        // binary mode.
        byte[] bytes = {0, '\r', '\n', (byte) 255};
        assertThat(ftpTemplate.upload("binary.dat", new ByteArrayInputStream(bytes))).isTrue();
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertThat(ftpTemplate.download("binary.dat", download)).isTrue();
        assertThat(download.toByteArray()).isEqualTo(bytes);
        // Uses the same server and user as default, but the wrong password fails login before any
        // transfer.
        assertThatThrownBy(() -> wrongFtpTemplate.download("binary.dat", download))
                .hasMessageContaining("FTP login refused");
        SimpleMailMessage mail = new SimpleMailMessage();
        mail.setTo("someone@localhost");
        mail.setSubject("backup");
        mail.setText("text");
        // MailConfig registered this bean for alias backup; GreenMail receiving the mail shows
        // that the alias used its own host and port.
        context.getBean("backupMailSender", JavaMailSender.class).send(mail);
        assertThat(smtp.getReceivedMessages()).extracting(MimeMessage::getSubject).contains("backup");
    }

    @Test
    void envFilesAndMergedMessages() {
        assertThat(context.getEnvironment().getProperty("example.env")).isEqualTo("from the command line");
        // The file's value stays in the nortavio-auto-env-properties source even though the
        // command-line source wins lookups.
        assertThat(context.getEnvironment().getPropertySources().get("nortavio-auto-env-properties")
                .getProperty("example.env")).isEqualTo("set only in env/example.properties");
        // Chinese gets its own translation, while for German the test expects the English text.
        assertThat(context.getMessage("example.hello", new Object[]{"X"}, Locale.CHINESE)).isEqualTo("你好，X！");
        assertThat(context.getMessage("example.hello", new Object[]{"X"}, Locale.GERMAN)).isEqualTo("Hello, X!");
    }
}
