package fr.teldedor.technical.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.teldedor.hateoas.representation.Link;
import fr.teldedor.technical.ILinkManager;
import fr.teldedor.technical.exception.LinkManagerException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Liens lus par un GET HTTP de la racine de l'API
 */
public class LinkManagerHttp implements ILinkManager {

    private final String url;

    public LinkManagerHttp(String url) {
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Link> getLinksByRels(String... rels) throws LinkManagerException {
        Link[] links;
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
                CloseableHttpResponse response = httpclient.execute(new HttpGet(url))) {
            int status = response.getStatusLine().getStatusCode();
            if (status != 200) {
                throw new LinkManagerException("Statut de la réponse incorrect : " + status, null);
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            links = mapper.readValue(response.getEntity().getContent(), Link[].class);
        } catch (IOException e) {
            throw new LinkManagerException("Problème I/O", e);
        }
        Map<String, Link> result = new HashMap<>();
        for (String rel : rels) {
            for (Link link : links) {
                if (rel.equals(link.getRel())) {
                    result.put(rel, link);
                }
            }
            if (!result.containsKey(rel)) {
                throw new LinkManagerException("Lien absent : " + rel, null);
            }
        }
        return result;
    }
}
