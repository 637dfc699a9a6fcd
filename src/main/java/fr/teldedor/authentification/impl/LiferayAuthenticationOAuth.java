/*
 * Supplies an OAuth client-credentials token, formatted as token type, a space, then the access
 * token, and caches it in a Liferay multi-VM cache together with its expiry in epoch seconds.
 * authenticate reads both cache entries and calls getAccessToken only when the token is missing or
 * expired. getAccessToken posts the client id, secret and grant type as a form to the link's href,
 * then maps the JSON reply to OAuthToken. clientId, clientSecret and link must be set before the
 * first fetch, because getAccessToken reads all three.
 */
package fr.teldedor.authentification.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.liferay.portal.kernel.cache.MultiVMPoolUtil;

import fr.teldedor.authentification.ILiferayAuthentication;
import fr.teldedor.authentification.model.OAuthToken;
import fr.teldedor.hateoas.representation.Link;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * Authentification au mode OAuth
 */
public class LiferayAuthenticationOAuth implements ILiferayAuthentication {

    private String clientId;
    private String clientSecret;
    private Link link;
    /**
     * Cache name and keys are fixed strings, so every instance reads and writes the same two
     * entries and shares one token.
     */
    private String OAUTH_CACHE = new String("oauth_access_token_cache");
    private String OAUTH_KEY = new String("oauth_access_token_key");
    private String OAUTH_EXPIRATION_KEY = new String("oauth_access_token_expiration_key");

    private static final Logger LOG = Logger.getLogger(LiferayAuthenticationOAuth.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public String authenticate() {
        // le token construit avec le type de token et le token
        String token = (String) MultiVMPoolUtil.getCache(OAUTH_CACHE).get(OAUTH_KEY);
        // date d'expiration du token
        Long expirationDate = (Long) MultiVMPoolUtil.getCache(OAUTH_CACHE).get(OAUTH_EXPIRATION_KEY);

        // A missing expiry becomes 0, which is always in the past, so the check below forces a
        // fetch.
        if (expirationDate == null) {
            expirationDate = new Long(0);
        }

        // Compared in epoch seconds with <=, so a token stored with expiry 1000 is refetched once
        // the clock reads 1000.
        if (token == null || expirationDate <= new Date().getTime() / 1000) {
            // Any failure here propagates as a RuntimeException before anything is written to the
            // cache.
            OAuthToken newToken = getAccessToken();

            // construction du token
            token = newToken.getToken_type() + " " + newToken.getAccess_token();
            // date d'expiration du token
            Long newExpirationDate = new Date().getTime() / 1000 + newToken.getExpires_in();

            // enregistrement dans le cache
            MultiVMPoolUtil.getCache(OAUTH_CACHE).put(OAUTH_KEY, token);
            // Expiry is now plus expires_in, e.g. 1000 + 3600 = 4600, and the cached token is
            // reused until second 4600.
            MultiVMPoolUtil.getCache(OAUTH_CACHE).put(OAUTH_EXPIRATION_KEY, newExpirationDate);
        }

        return token;
    }

    /**
     * Récupère le token d'accès au service
     */
    private OAuthToken getAccessToken() {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            // Key-management and algorithm failures from building this context are caught below as
            // their own cases.
            SSLContext sslcontext = SSLContexts.custom().useSSL().build();
            HttpClientBuilder httpclientBuilder = HttpClients.custom().setSslcontext(sslcontext);
            // POST request
            httpclient = httpclientBuilder.build();
            // The factory has already cut this href at the first "{", so it holds no URI template.
            HttpPost httppost = new HttpPost(link.getHref());
            // Paramètre
            List<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("client_id", clientId));
            formparams.add(new BasicNameValuePair("client_secret", clientSecret));
            // The client-credentials grant sends only the id and secret, with no user; the form
            // body is UTF-8 encoded.
            formparams.add(new BasicNameValuePair("grant_type", "client_credentials"));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, Consts.UTF_8);
            httppost.setEntity(entity);
            // Exécution
            response = httpclient.execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            // Tester la réponse
            if (status == 200 || status == 202 || status == 201 || status == 204) {
                InputStream is = response.getEntity().getContent();
                ObjectMapper mapper = new ObjectMapper();
                // Extra fields in the reply are ignored instead of failing the mapping.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(is, OAuthToken.class);
            } else {
                System.out.println(status);
                // Other statuses are printed to standard output and abort the fetch with an
                // unchecked exception.
                throw new RuntimeException("Statut de la réponse incorrect");
            }
        } catch (ClientProtocolException e) {
            // Each checked exception is logged with its cause, then rethrown as a RuntimeException
            // carrying only a message.
            LOG.error(e.getMessage(), e);
            throw new RuntimeException("Problème de connexion au client !");
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException("Problème I/O");
        } catch (KeyManagementException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException("Problème de gestion de clé SSL");
        } catch (NoSuchAlgorithmException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException("Problème d'algorithme SSL");
        } finally {
            // The response is closed before the client; a close failure throws and replaces
            // whatever the try block returned or threw.
            try {
                if (response != null) {
                    response.close();
                }
                httpclient.close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                throw new RuntimeException("Problème I/O");
            }
        }
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId
     *            the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the clientSecret
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * @param clientSecret
     *            the clientSecret to set
     */
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * @return the link
     */
    public Link getLink() {
        return link;
    }

    /**
     * @param link
     *            the link to set
     */
    public void setLink(Link link) {
        // The factory sets this after stripping the href's template part; getAccessToken reads its
        // href on every fetch.
        this.link = link;
    }

}
