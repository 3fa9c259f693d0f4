/*
 * Sends plain-text mail over SMTP, one message per receiver, with connection settings injected
 * from Spring properties. sendEmail builds one SimpleMailMessage and creates a new
 * JavaMailSenderImpl from the fields on each call. For every non-empty receiver it then sets the
 * To address, logs the mail and sends it. Empty receivers are only logged as warnings.
 */
package com.seltetia.tool.util;

import static com.seltetia.tool.util.CommonUtil.createException;
import static com.seltetia.tool.util.CommonUtil.isNotEmpty;

import java.util.Arrays;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class EmailHelper {

    /**
     * Each property defaults to the empty string when absent; createMailSender rejects an empty
     * host, port, auth or protocol, while an empty username or password is passed on unchanged.
     */
    @Value("${mail.smtp.host:}")
    private String _host;
    @Value("${mail.smtp.port:}")
    private String _port;
    @Value("${mail.smtp.auth:}")
    private String _auth;
    @Value("${mail.transport.protocol:}")
    private String _protocol;
    @Value("${mail.username:}")
    private String username;
    @Value("${mail.password:}")
    private String password;

    /**
     * Sends E-Mail to the given users.
     *
     * @param subject Mail subject
     * @param sender Sender adress
     * @param receivers E-mail address of the message receivers
     * @param message Mail message text (NO HTML)
     */
    public void sendEmail(String subject, String sender, Iterable<String> receivers, String message) {
        SimpleMailMessage mailMessage = new SimpleMailMessage();
        mailMessage.setSubject(subject);
        mailMessage.setFrom(sender);
        mailMessage.setText(message);
        // The sender is built before the loop, so missing properties throw even when no receiver
        // is valid, and before any mail goes out.
        JavaMailSenderImpl javaMailSender = createMailSender();
        for (String receiver : receivers) {
            if (isNotEmpty(receiver)) {
                // The same message object is reused; setTo replaces the previous receiver, so each
                // receiver gets a separate mail addressed only to them.
                mailMessage.setTo(receiver);
                logEMail(subject, message, receiver);
                // A failure in send propagates out of the loop, so the remaining receivers are not
                // mailed.
                javaMailSender.send(mailMessage);
            }
            else {
                LogUtil.warning(this, "EMail senden nicht moeglich, weil kein Empfaenger (\"{0}\") angegeben wurde. Nachricht: {1}", receiver, message);
            }
        }
    }

    private void logEMail(String subject, String message, String receiver) {
        LogUtil.info(this, "------------------------------- E-Mail --------------------------");
        LogUtil.info(this, "Empfaenger {0} Betreff {1} Inhalt {2}", receiver, subject, message);
        LogUtil.info(this, "------------------------------- E-Mail Ende--------------------------");
    }

    private JavaMailSenderImpl createMailSender() {
        // contains uses equals, so only empty strings count as missing; e.g. port "" throws an
        // exception whose message lists all four values.
        if (Arrays.asList(_host, _port, _auth, _protocol).contains("")) {
            throw createException(null, "mail properties missing! host: {0}, port: {1}, auth: {2}, protocol: {3}",
                    _host, _port, _auth, _protocol);
        }
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setDefaultEncoding("UTF-8");
        Properties javaMailProperties = mailSender.getJavaMailProperties();
        javaMailProperties.setProperty("mail.smtp.host", _host);
        javaMailProperties.setProperty("mail.smtp.port", _port);
        javaMailProperties.setProperty("mail.smtp.auth", _auth);
        javaMailProperties.setProperty("mail.transport.protocol", _protocol);
        mailSender.setJavaMailProperties(javaMailProperties);
        mailSender.setUsername(username);
        mailSender.setPassword(password);
        return mailSender;
    }
}
