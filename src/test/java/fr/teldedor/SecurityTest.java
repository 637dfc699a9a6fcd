package fr.teldedor;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import fr.teldedor.authentification.ILiferayAuthentication;
import fr.teldedor.authentification.exception.LiferayAuthenticationException;
import fr.teldedor.authentification.factory.LiferayAuthenticationFactory;
import fr.teldedor.authentification.impl.LiferayAuthenticationOAuth;
import fr.teldedor.technical.exception.LinkManagerException;
import fr.teldedor.technical.factory.LinkManagerFactory;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;

import liferay.PortalStub;
import oauth.OAuthServerStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityTest {

    private static final String LINKS_URL = "fr.teldedor.technical.links.url";
    private static HttpServer server;
    private static String root;
    private final Properties properties = new Properties();

    @BeforeClass
    public static void startServer() throws Exception {
        server = OAuthServerStub.start(0, "portlet", "s3cret", 3600);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void startPortal() throws Exception {
        clear(LiferayAuthenticationFactory.class, "liferayAuthentication");
        clear(LinkManagerFactory.class, "linkManager");
        properties.setProperty("fr.teldedor.authentification.oauth.clientId", "portlet");
        properties.setProperty("fr.teldedor.authentification.oauth.clientSecret", "s3cret");
        properties.setProperty(LINKS_URL, root);
        PortalStub.start(properties);
    }

    private static void clear(Class<?> factory, String name) throws Exception {
        Field field = factory.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static LiferayAuthenticationException failure() {
        return assertThrows(LiferayAuthenticationException.class,
                LiferayAuthenticationFactory::getLiferayAuthenticationImpl);
    }

    @Test
    public void authenticateAsksATokenThenAnswersFromTheCache() throws Exception {
        ILiferayAuthentication authentication = LiferayAuthenticationFactory.getLiferayAuthenticationImpl();
        String token = authentication.authenticate();
        assertTrue(token, token.matches("Bearer [0-9a-f-]{36}"));
        assertEquals(token, LiferayAuthenticationFactory.getLiferayAuthenticationImpl().authenticate());
        assertEquals(root + "token", ((LiferayAuthenticationOAuth) authentication).getLink().getHref());

        // an href without a URI template is kept whole
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String links = "[{\"rel\":\"oauth-sia\",\"href\":\"" + root + "token\"}]";
        plain.createContext("/", exchange -> OAuthServerStub.send(exchange, 200, links));
        plain.start();
        properties.setProperty(LINKS_URL, "http://127.0.0.1:" + plain.getAddress().getPort() + "/");
        clear(LiferayAuthenticationFactory.class, "liferayAuthentication");
        clear(LinkManagerFactory.class, "linkManager");
        try {
            assertEquals(root + "token", ((LiferayAuthenticationOAuth) LiferayAuthenticationFactory
                    .getLiferayAuthenticationImpl()).getLink().getHref());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void anExpiredTokenIsRenewed() throws Exception {
        HttpServer expiring = OAuthServerStub.start(0, "portlet", "s3cret", 0);
        properties.setProperty(LINKS_URL, "http://127.0.0.1:" + expiring.getAddress().getPort() + "/");
        try {
            ILiferayAuthentication authentication = LiferayAuthenticationFactory.getLiferayAuthenticationImpl();
            assertNotEquals(authentication.authenticate(), authentication.authenticate());
        } finally {
            expiring.stop(0);
        }
    }

    @Test
    public void rejectedCredentialsFail() throws Exception {
        properties.setProperty("fr.teldedor.authentification.oauth.clientSecret", "wrong");
        assertEquals("Statut de la réponse incorrect", assertThrows(RuntimeException.class,
                LiferayAuthenticationFactory.getLiferayAuthenticationImpl()::authenticate).getMessage());
    }

    @Test
    public void missingCredentialsFailEachCall() {
        properties.remove("fr.teldedor.authentification.oauth.clientSecret");
        assertEquals("Paramètre client secret manquant !", failure().getMessage());
        properties.remove("fr.teldedor.authentification.oauth.clientId");
        assertEquals("Paramètre client ID manquant !", failure().getMessage());
    }

    @Test
    public void anUnobtainableLinkFailsEachCall() throws Exception {
        properties.remove(LINKS_URL);
        assertTrue(failure().getCause() instanceof LinkManagerException);
        for (String url : new String[] {"http://127.0.0.1:1/", root + "token"}) {
            properties.setProperty(LINKS_URL, url);
            clear(LinkManagerFactory.class, "linkManager");
            assertTrue(url, failure().getCause() instanceof LinkManagerException);
        }
    }

    @Test
    public void linksAreGivenByRel() throws Exception {
        assertEquals(root + "token{?scope}",
                LinkManagerFactory.getLinkManagerImpl().getLinksByRels("oauth-sia").get("oauth-sia").getHref());
        assertThrows(LinkManagerException.class,
                () -> LinkManagerFactory.getLinkManagerImpl().getLinksByRels("oauth-sia", "self"));
    }
}
