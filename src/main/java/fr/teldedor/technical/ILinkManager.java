package fr.teldedor.technical;

import java.util.Map;

import fr.teldedor.hateoas.representation.Link;
import fr.teldedor.technical.exception.LinkManagerException;

/**
 * Fourni les liens de l'API
 *
 */
public interface ILinkManager {
    /**
     * Retourne les liens demandés
     * @param rels Relations des liens
     * @return Les liens, par relation
     * @throws LinkManagerException Si un lien ne peut être obtenu
     */
    Map<String, Link> getLinksByRels(String... rels) throws LinkManagerException;
}
