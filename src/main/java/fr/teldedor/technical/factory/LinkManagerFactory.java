package fr.teldedor.technical.factory;

import com.liferay.portal.kernel.util.PropsUtil;

import fr.teldedor.technical.ILinkManager;
import fr.teldedor.technical.exception.LinkManagerException;
import fr.teldedor.technical.impl.LinkManagerHttp;

/**
 * Factory initialisant le gestionnaire de liens
 *
 */
public class LinkManagerFactory {

    /**
     * Implémentation du gestionnaire de liens
     */
    private static ILinkManager linkManager;

    /**
     * Constructeur
     */
    private LinkManagerFactory() {
    }

    /**
     * Retourne une implémentation de {@link ILinkManager}, construite au premier appel
     * @return Une implémentation de {@link ILinkManager}
     * @throws LinkManagerException Si l'adresse de la racine des liens est absente
     */
    public static ILinkManager getLinkManagerImpl() throws LinkManagerException {
        if (linkManager == null) {
            String url = PropsUtil.get("fr.teldedor.technical.links.url");
            if (url == null) {
                throw new LinkManagerException("Paramètre URL des liens manquant !", null);
            }
            linkManager = new LinkManagerHttp(url);
        }
        return linkManager;
    }
}
