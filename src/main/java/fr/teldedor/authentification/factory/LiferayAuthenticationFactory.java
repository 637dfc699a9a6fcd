package fr.teldedor.authentification.factory;

import com.liferay.portal.kernel.util.PropsUtil;

import fr.teldedor.authentification.ILiferayAuthentication;
import fr.teldedor.authentification.exception.LiferayAuthenticationException;
import fr.teldedor.authentification.impl.LiferayAuthenticationOAuth;
import fr.teldedor.hateoas.representation.Link;
import fr.teldedor.technical.ILinkManager;
import fr.teldedor.technical.exception.LinkManagerException;
import fr.teldedor.technical.factory.LinkManagerFactory;

/**
 * Factory initialisant les classes gérant l'authentification
 *
 */
public class LiferayAuthenticationFactory {

    /**
     * Implémentation du contrôle d'accès
     */
    private static ILiferayAuthentication liferayAuthentication;

    /**
     * Constructeur
     */
    private LiferayAuthenticationFactory() {
    }

    /**
     * Retourne une implémentation de {@link ILiferayAuthentication} après l'avoir initialisé
     * @return Une implémentation de {@link ILiferayAuthentication}
     * @throws LiferayAuthenticationException En cas de problème sur les paramètres de connexion ou de récupération du lien
     */
    public static synchronized ILiferayAuthentication getLiferayAuthenticationImpl() throws LiferayAuthenticationException {
        // Built only on the first call; later calls return the same instance without rereading the
        // properties.
        if (liferayAuthentication == null) {
            PropsUtil.get("fr.teldedor.authentification");
            // Initialise les clients ID et secrets
            String clientId = PropsUtil.get("fr.teldedor.authentification.oauth.clientId");
            String clientSecret = PropsUtil.get("fr.teldedor.authentification.oauth.clientSecret");
            // Only an absent property (null) is rejected; an empty value is accepted as is.
            if (clientId == null) {
                throw new LiferayAuthenticationException("Paramètre client ID manquant !", null);
            }
            if (clientSecret == null) {
                throw new LiferayAuthenticationException("Paramètre client secret manquant !", null);
            }
            liferayAuthentication = new LiferayAuthenticationOAuth();
            ((LiferayAuthenticationOAuth)liferayAuthentication).setClientId(clientId);
            ((LiferayAuthenticationOAuth)liferayAuthentication).setClientSecret(clientSecret);
            try {
                // Initialise la liste des liens
                ILinkManager linkManager = LinkManagerFactory.getLinkManagerImpl();
                Link link = linkManager.getLinksByRels("oauth-sia").get("oauth-sia");
                // Keeps the href up to the first "{", dropping the URI template part, e.g.
                // "/token{?scope}" becomes "/token"; an href without "{" is kept whole.
                link.setHref(link.getHref().replaceFirst("\\{.*", ""));
                ((LiferayAuthenticationOAuth)liferayAuthentication).setLink(link);

            } catch (LinkManagerException e) {
                // Link lookup failures are wrapped so callers only handle
                // LiferayAuthenticationException; a later call tries again.
                liferayAuthentication = null;
                throw new LiferayAuthenticationException("Problème de récupération du lien", e);
            }
        }
        return liferayAuthentication;
    }
}
