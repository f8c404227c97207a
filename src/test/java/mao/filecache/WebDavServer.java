/*
 * Starts an embedded Tomcat whose one context maps every path under /dav to a writable WebDAV
 * servlet behind a Basic login, and url builds the http address from the port the connector
 * actually bound. url is only meaningful after start has returned, since the port is known only
 * once the connector is bound.
 */
package mao.filecache;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

/**
 * Tomcat's WebDAV servlet serving a folder at /dav on 127.0.0.1, on a port chosen when it starts,
 * behind Basic authentication for "user" with the password "secret".
 */
public final class WebDavServer {

    private WebDavServer() {
    }

    public static Tomcat start(File served, File base) throws LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        Connector connector = new Connector();
        // Port 0 lets the system pick a free port; url reads it back afterwards.
        connector.setPort(0);
        connector.setProperty("address", "127.0.0.1");
        tomcat.setConnector(connector);
        // user is given role dav, the only role the constraint below admits.
        tomcat.addUser("user", "secret");
        tomcat.addRole("user", "dav");

        Context context = tomcat.addContext("/dav", served.getPath());
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        // readonly false allows the write methods the tests use, such as PUT, MKCOL, MOVE, COPY
        // and DELETE; listings true enables folder listings.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        constraint.addCollection(all);
        context.addConstraint(constraint);
        // This valve is what enforces the Basic login config and the constraint on this context.
        context.getPipeline().addValve(new BasicAuthenticator());
        tomcat.start();
        // Files the test changes behind the server's back are served as they are now.
        context.getResources().setCachingAllowed(false);
        return tomcat;
    }

    public static String url(Tomcat tomcat) {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav";
    }
}
